// Stand-in for Minecraft's WeatheringCopperChainBlock: a copper chain.
package net.minecraft.world.level.block;

/**
 * With getNext left empty, this chain never ages here.
 */
public class WeatheringCopperChainBlock extends RotatedPillarBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperChainBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
