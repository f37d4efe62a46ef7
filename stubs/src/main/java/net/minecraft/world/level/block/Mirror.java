// Stand-in for Minecraft's Mirror: a mirroring across a vertical plane.
package net.minecraft.world.level.block;

import com.mojang.math.Axis;
import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Rotation getRotation(Direction dir) {
        Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
        return dir.getAxis() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }

    public Direction mirror(Direction dir) {
        return getRotation(dir) == Rotation.CLOCKWISE_180 ? dir.getOpposite() : dir;
    }
}
