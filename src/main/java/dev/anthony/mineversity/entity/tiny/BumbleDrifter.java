/*
 * Tamable flying mob that drifts and wanders in the air and turns hostile only when something
 * hurts it. Taming, saddling and mounting all run through mobInteract, and the saddle slot it
 * fills is what isSaddled, getControllingPassenger and travel test. While a player rides a saddled
 * drifter, travel replaces normal flight and moves it along the rider's look direction. Its melee
 * hits skip its owner and poison anything they damage.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Neutral flying drifter. Tamed with a honey bottle (1 in 3 chance), can be
 * saddled and ridden by its owner, and its sting poisons.
 */
public class BumbleDrifter extends TamableAnimal {
    public BumbleDrifter(EntityType<? extends BumbleDrifter> type, Level level) {
        super(TinyTypes.cast(type), level);
        // The flying move control with hovering on, together with the flying navigation and
        // disabled gravity, keeps the mob airborne instead of walking.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // The melee goal needs a target, and the only target source is HurtByTargetGoal, so the
        // mob attacks only whatever hurt it.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /**
     * No item counts as food; feeding happens only through the honey-bottle
     * interaction below.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        // With no food item, the base Animal interaction never starts feeding or breeding from a
        // held item.
        return false;
    }

    /** Saddled when something is in the saddle slot. */
    @Override
    public boolean isSaddled() {
        return this.hasItemInSlot(EquipmentSlot.SADDLE);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !this.isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Creative players keep the honey bottle and get no glass bottle back. The bottle is
        // handed over only on the server so it is not duplicated, and the taming roll also runs
        // only there.
        if (!this.isTame() && held.is(Items.HONEY_BOTTLE)) {
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
                if (!this.level().isClientSide()) giveBottle(player);
            }
            if (!this.level().isClientSide()) {
                // nextInt(3) == 0 is one chance in three; entity event 7 shows the taming hearts
                // and 6 the smoke of a failed attempt.
                if (this.random.nextInt(3) == 0) {
                    this.tame(player);
                    this.level().broadcastEntityEvent(this, (byte) 7);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            // SUCCESS is returned even when taming fails, so the interaction ends here on both
            // sides.
            return InteractionResult.SUCCESS;
        }
        // The owner saddles the bee, then mounts it with an empty hand.
        if (this.isTame() && this.isOwnedBy(player) && held.is(Items.SADDLE) && !this.isSaddled()) {
            if (!this.level().isClientSide()) {
                // One saddle goes into the slot, marked as a guaranteed drop so it is dropped when
                // the mob dies, and one is taken from the hand.
                this.setItemSlot(EquipmentSlot.SADDLE, held.copyWithCount(1));
                this.setGuaranteedDrop(EquipmentSlot.SADDLE);
                held.consume(1, player);
                this.level().playSound(null, this.blockPosition(), SoundEvents.HORSE_SADDLE.value(),
                        SoundSource.NEUTRAL, 0.5F, 1.0F);
            }
            return InteractionResult.SUCCESS;
        }
        // Mounting needs an empty hand, so holding a saddle or honey never triggers a ride; a
        // drifter that already carries a passenger cannot be mounted.
        if (this.isTame() && this.isOwnedBy(player) && this.isSaddled() && !this.isVehicle()
                && held.isEmpty())
        {
            if (!this.level().isClientSide()) player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /** Gives the empty glass bottle back, dropping it if the inventory is full. */
    private void giveBottle(Player player) {
        ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
        // addItem returns false when the inventory has no room, and the bottle then falls at the
        // player's feet.
        if (!player.addItem(bottle)) {
            player.drop(bottle, false, Prediction.SERVER_ONLY);
        }
    }

    /** The first passenger steers when it is a player and the bee is saddled;
     *  movement itself is handled in {@link #travel}. */
    @Override
    public LivingEntity getControllingPassenger() {
        // Without a saddle there is no controlling passenger, so the mob ignores its rider's
        // steering.
        if (!this.isSaddled()) return null;
        Entity first = this.getFirstPassenger();
        return first instanceof Player player ? player : null;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // The rider sits at 65% of the bounding-box height above the mob's position.
        return this.position().add(0.0, this.getBbHeight() * 0.65, 0.0);
    }

    /**
     * Rider-driven flight: the mob takes the rider's look vector and moves at
     * flying speed; every other case defers to the default travel.
     */
    @Override
    public void travel(Vec3 input) {
        // The mob takes on the rider's yaw and pitch on both sides. Only the side that owns its
        // movement sets velocity, to the rider's look vector times the flying-speed attribute.
        // With a speed of 0.6 and a level gaze it moves 0.6 blocks per tick; looking up makes it
        // climb. The input vector is ignored.
        if (this.isSaddled() && this.getControllingPassenger() instanceof Player rider) {
            float lookYaw = rider.getYRot();
            this.setYRot(lookYaw);
            this.yBodyRot = lookYaw;
            this.yHeadRot = lookYaw;
            this.setXRot(rider.getXRot());
            if (this.isLocalInstanceAuthoritative()) {
                Vec3 moveDir = rider.getLookAngle().scale(this.getAttributeValue(Attributes.FLYING_SPEED));
                this.setDeltaMovement(moveDir);
                this.move(MoverType.SELF, moveDir);
                // Fall distance is reset on every ridden step so a long dive builds up none.
                this.resetFallDistance();
            }
            // Returning here keeps super.travel from moving the mob a second time in the same
            // tick.
            return;
        }
        super.travel(input);
    }

    /** Flyers take no fall damage. */
    @Override
    public boolean causeFallDamage(double fallDistance, float damagePerDistance, DamageSource source) {
        return false;
    }

    @Override
    public boolean doHurtTarget(ServerLevel serverLevel, Entity target) {
        // An attack on the owner is refused before any damage is dealt.
        if (target instanceof LivingEntity living && this.isOwnedBy(living)) return false;
        boolean hit = super.doHurtTarget(serverLevel, target);
        // the sting poisons for 3 seconds
        if (hit && target instanceof LivingEntity living) {
            // 60 ticks at amplifier 0 is Poison I, applied only when the hit landed.
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), this);
        }
        return hit;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return new BumbleDrifter(TinyBugs.BUMBLE_DRIFTER, level);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sounds come from Bug.sound, keyed by this entity type's identifier.
        return Bug.sound(this, "ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Bug.sound(this, "hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Bug.sound(this, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.6F);
    }
}
