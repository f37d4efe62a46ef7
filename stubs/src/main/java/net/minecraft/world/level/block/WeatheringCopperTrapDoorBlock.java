// Stand-in for Minecraft's WeatheringCopperTrapDoorBlock: a copper trapdoor.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * getNext is not overridden, so this trapdoor never ages, unlike Minecraft's.
 */
public class WeatheringCopperTrapDoorBlock extends TrapDoorBlock implements WeatheringCopper {
    private final WeatherState weatherState;

    public WeatheringCopperTrapDoorBlock(BlockSetType type, WeatherState weatherState, Properties properties) {
        super(type, properties);
        this.weatherState = weatherState;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }
}
