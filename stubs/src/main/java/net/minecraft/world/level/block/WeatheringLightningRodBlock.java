// Stand-in for Minecraft's WeatheringLightningRodBlock: a lightning rod.
package net.minecraft.world.level.block;

/**
 * With getNext left empty, this rod never ages here.
 */
public class WeatheringLightningRodBlock extends Block implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringLightningRodBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
