// Stand-in for Minecraft's WeatheringCopper: a copper block that ages through weather states.
package net.minecraft.world.level.block;

import java.util.Locale;
import java.util.Optional;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

public interface WeatheringCopper {
    WeatherState getAge();

    /** The next weather state's block; none unless a block says so. */
    default Optional<BlockState> getNext(BlockState state) {
        return Optional.empty();
    }

    enum WeatherState implements StringRepresentable {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
