// Stand-in for Minecraft's WeatheringCopperStairBlock: copper stairs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * getNext stays empty here, so these stairs never age, unlike Minecraft's.
 */
public class WeatheringCopperStairBlock extends StairBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperStairBlock(WeatherState weatherState, BlockState baseState, Properties properties) {
        super(baseState, properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
