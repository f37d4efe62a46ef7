// Stand-in for Minecraft's CopperChestBlock: a copper chest.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class CopperChestBlock extends ChestBlock {
    private final WeatheringCopper.WeatherState weatherState;

    public CopperChestBlock(WeatheringCopper.WeatherState weatherState, SoundEvent open, SoundEvent close, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    public WeatheringCopper.WeatherState getState() {
        return weatherState;
    }

    /** Sounds do nothing here, so no hinge sound is kept. */
    public static SoundEvent getHingeSound(WeatheringCopper.WeatherState state, boolean open) {
        return null;
    }
}
