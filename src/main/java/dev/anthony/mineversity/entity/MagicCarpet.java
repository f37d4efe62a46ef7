/*
 * Defines a ridable carpet that flies wherever its rider looks. With a player riding, the mount
 * copies the player's facing and moves 0.55 blocks per tick along the look vector, climbing or
 * diving with it and never taking fall damage. Without a player it falls back to RideMount's
 * travel.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.item.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MagicCarpet extends RideMount {
    public MagicCarpet(EntityType<? extends MagicCarpet> type, Level level) {
        super(type, level);
    }

    @Override
    public void travel(Vec3 direction) {
        if (getFirstPassenger() instanceof Player owner) {
            setYRot(owner.getYRot());
            // Half the rider's pitch tilts the carpet visibly, though the movement still follows
            // the full look vector.
            setXRot(owner.getXRot() * 0.5F);
            Vec3 moveTo = owner.getLookAngle().scale(0.55D);
            setDeltaMovement(moveTo);
            move(MoverType.SELF, moveTo);
            resetFallDistance();
        } else {
            super.travel(direction);
        }
    }

    @Override
    protected Item dropItem() {
        return ModItems.MAGIC_CARPET;
    }
}
