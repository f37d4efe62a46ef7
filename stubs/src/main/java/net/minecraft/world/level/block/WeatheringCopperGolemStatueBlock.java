// Stand-in for Minecraft's WeatheringCopperGolemStatueBlock: a copper golem statue.
package net.minecraft.world.level.block;

/**
 * With getNext left empty, this statue never ages here.
 */
public class WeatheringCopperGolemStatueBlock extends Block implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperGolemStatueBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
