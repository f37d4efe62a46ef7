// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return () -> null; }
    static CollisionContext of(Entity entity) { return () -> entity; }

    Entity getEntity();

    /** Whether the entity's feet are above the top of the shape at the position (the default when there is no entity). */
    default boolean isAbove(VoxelShape shape, BlockPos pos, boolean defaultValue) {
        Entity entity = getEntity();
        return entity == null || shape.isEmpty() ? defaultValue : entity.getY() > pos.getY() + shape.max(Direction.Axis.Y) - 1.0E-5;
    }
}
