// Stand-in for Minecraft's WeatheringCopperDoorBlock: a copper door.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * getNext stays empty here, so this door never ages, unlike Minecraft's.
 */
public class WeatheringCopperDoorBlock extends DoorBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperDoorBlock(BlockSetType type, WeatherState weatherState, Properties properties) {
        super(type, properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
