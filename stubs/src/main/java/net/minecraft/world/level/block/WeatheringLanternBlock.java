// Stand-in for Minecraft's WeatheringLanternBlock: a copper lantern.
package net.minecraft.world.level.block;

/**
 * getNext stays empty here, so this lantern never ages.
 */
public class WeatheringLanternBlock extends Block implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringLanternBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
