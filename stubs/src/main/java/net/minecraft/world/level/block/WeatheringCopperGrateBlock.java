// Stand-in for Minecraft's WeatheringCopperGrateBlock: a copper grate.
package net.minecraft.world.level.block;

/**
 * getNext stays empty here, so this grate never ages.
 */
public class WeatheringCopperGrateBlock extends TransparentBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperGrateBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
