package dev.anthony.mineversity.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Common base for ridden mounts: a {@link LivingEntity} with a single rider that is boarded by
 * right-clicking. Each subclass names the item it drops.
 */
public abstract class RideMount extends LivingEntity {

    protected RideMount(EntityType<? extends RideMount> type, Level level) {
        super(type, level);
    }

    /** Shared mount attributes. */
    public static AttributeSupplier.Builder attributes(double maxHealth) {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.STEP_HEIGHT, 0.6);
    }

    @Override public boolean isPickable() { return true; }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    @Override public boolean canBeCollidedWith(Entity other) { return true; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /** The first passenger controls the mount if it is a living entity. */
    @Override
    public LivingEntity getControllingPassenger() {
        // Null when there is no rider or the first passenger is not living.
        return getFirstPassenger() instanceof LivingEntity rider ? rider : null;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // A fixed 0.35 above the mount's feet, the same for every passenger.
        return this.position().add(0, 0.35, 0);
    }

    /** The item it drops on death. */
    protected abstract Item dropItem();

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Always exactly one item, whatever the damage source.
        this.spawnAtLocation(level, dropItem());
    }

    /** Board the mount, if it's free. Returns true when the player started riding. */
    public boolean mount(net.minecraft.world.entity.player.Player rider) {
        // Only one rider at a time. On the client this always returns false.
        if (!this.level().isClientSide() && this.getPassengers().isEmpty()) {
            return rider.startRiding(this);
        }
        return false;
    }

    /** Right-click to ride it, unless the player is sneak-using. */
    @Override
    public InteractionResult interact(net.minecraft.world.entity.player.Player player, InteractionHand hand, Vec3 location) {
        // Sneak-use passes so the player's other interactions still work.
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;
        // The client reports SUCCESS without mounting, even when the mount is occupied. Only the
        // server's result depends on whether boarding worked.
        if (!this.level().isClientSide() && !this.mount(player)) {
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }
}
