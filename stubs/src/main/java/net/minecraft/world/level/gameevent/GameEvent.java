// Stand-in for Minecraft's GameEvent: a kind of game event (vibrations); events are not sent here.
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity source) {
            return new Context(source, null);
        }

        public static Context of(Entity source, BlockState state) {
            return new Context(source, state);
        }

        public static Context of(BlockState state) {
            return new Context(null, state);
        }
    }
}
