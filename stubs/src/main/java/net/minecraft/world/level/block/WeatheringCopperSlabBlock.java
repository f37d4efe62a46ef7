// Stand-in for Minecraft's WeatheringCopperSlabBlock: a copper slab.
package net.minecraft.world.level.block;

/**
 * getNext is not overridden, so this slab never ages.
 */
public class WeatheringCopperSlabBlock extends SlabBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperSlabBlock(WeatherState weatherState, Properties properties) {
        super(properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
