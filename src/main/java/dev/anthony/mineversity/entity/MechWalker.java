/*
 * A rideable mount that reads its rider's keys each tick, turns and accelerates along its facing,
 * caps its horizontal speed, then applies its own gravity and friction before moving. Its
 * attributes give it 40 health, 0.22 speed and a 1.5-block step height, and it adds no death loot
 * of its own.
 */
package dev.anthony.mineversity.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/*
 * Walker: a rideable iron mech steered by its rider's keys, with a high step
 * height so it walks over ledges.
 */
public final class MechWalker extends RideMount {
    /**
     * Horizontal speed ceiling in blocks per tick, applied before friction; on the ground the
     * walker settles below it at about 0.163, because (v + 0.07) × 0.7 = v.
     */
    private static final double CAP = 0.24;

    public MechWalker(EntityType<? extends MechWalker> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // no extra death loot
    }

    @Override
    public void travel(Vec3 input) {
        Input keys = MountControl.keys(this);
        MountControl.turn(this, keys, 2.4F);
        // Turning comes first, so the push uses the updated yaw: 0.07 per tick forward or 0.03
        // backward, then the horizontal part is clipped to CAP.
        Vec3 motion = MountControl.limit(MountControl.push(this, getDeltaMovement(), keys, 0.07, 0.03), CAP);

        // On the ground upward motion is held to at most 0.2 per tick; in the air 0.08 is
        // subtracted every tick as gravity.
        double y = onGround() ? Math.min(motion.y, 0.2) : motion.y - 0.08;
        // The damped value is stored, so it carries into the next tick; for example, a forward
        // push of 0.07 from rest on the ground leaves 0.049.
        motion = new Vec3(motion.x * (onGround() ? 0.7 : 0.91), y, motion.z * (onGround() ? 0.7 : 0.91));

        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // The rider sits at a fixed 1.35 blocks above the walker's feet, whatever its pose.
        return position().add(0.0, 1.35, 0.0);
    }

    @Override
    protected Item dropItem() {
        return Items.IRON_INGOT;
    }
}
