// Stand-in for Minecraft's WeatheringCopperChestBlock: a copper chest.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * getNext is not overridden, so this chest never oxidizes, unlike Minecraft's.
 */
public class WeatheringCopperChestBlock extends CopperChestBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperChestBlock(WeatherState weatherState, SoundEvent open, SoundEvent close, Properties properties) {
        super(weatherState, open, close, properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
