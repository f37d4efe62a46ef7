package dev.anthony.mineversity.client;

import net.minecraft.world.level.block.WeatheringCopper;

/// client-side flags on a chest block entity: steel, bronze and its weathering age
public interface SteelChestAccess {
    /**
     * the mineversity$ prefix keeps these from clashing with the chest class's own methods
     */
    boolean mineversity$steel();

    void mineversity$setSteel(boolean steel);

    boolean mineversity$bronze();

    void mineversity$setBronze(boolean bronze);

    WeatheringCopper.WeatherState mineversity$age();

    void mineversity$setAge(WeatheringCopper.WeatherState age);
}
