// Stand-in for Minecraft's WeatheringCopperBarsBlock: copper bars.
package net.minecraft.world.level.block;

/**
 * getNext is not overridden, so these bars never age.
 */
public class WeatheringCopperBarsBlock extends IronBarsBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperBarsBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
