// Stand-in for Minecraft's WeatheringCopperFullBlock: a full copper block.
package net.minecraft.world.level.block;

/**
 * getNext is not overridden, so this block never ages.
 */
public class WeatheringCopperFullBlock extends Block implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperFullBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
