// Stand-in for Minecraft's WeatheringCopperBulbBlock: a copper bulb.
package net.minecraft.world.level.block;

/**
 * getNext stays empty here, so this bulb never ages.
 */
public class WeatheringCopperBulbBlock extends CopperBulbBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperBulbBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
