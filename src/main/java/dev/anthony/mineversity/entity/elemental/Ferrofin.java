/*
 * Runs a water-bound fish monster that swims with its own in-water movement, rusts the longer it
 * stays wet, and eats metal items drifting in water. On the server, aiStep counts wet ticks and
 * raises a synced rust stage from 0 to 2. setRust clamps the stage and sets the fish's base speed
 * to match it. EatMetalGoal finds tagged items floating in water and calls eatMetal, which resets
 * the rust and heals the fish. A melee hit deals extra damage to targets wearing iron, chainmail
 * or netherite armor and wears those pieces down. The rust stage is saved and goes back through
 * setRust on load, so the speed stays consistent.
 */
package dev.anthony.mineversity.entity.elemental;

import dev.anthony.mineversity.Mineversity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A water-bound fish monster that eats metal items floating in the water. Left in the water
 * long it rusts (tracked by a synced rust stage that lowers its speed); eating metal resets
 * the rust. It hunts players in the water and bites harder against targets wearing metal
 * armor, wearing that armor down.
 */
public class Ferrofin extends Monster {

    /**
     * This tag decides what EatMetalGoal will eat; it is separate from the fixed armor list in
     * metalPiece.
     */
    public static final TagKey<Item> METAL_FOOD = TagKey.create(Registries.ITEM, Mineversity.id("ferrofin_food"));

    private static final EntityDataAccessor<Integer> RUST = SynchedEntityData.defineId(Ferrofin.class, EntityDataSerializers.INT);

    /**
     * A server-only counter that is not saved, so a reloaded fish starts counting from zero. It
     * keeps its value while out of water and resets only on a stage-up or when the fish eats.
     */
    private int wetTicks;

    public Ferrofin(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.1F, 0.5F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // A malus of zero stops the pathfinder from treating water cells as costly.
        setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RUST, 0);
    }

    /** Rust stage: 0 to 2, rising while it stays in the water; resets on eating metal. */
    public int rustStage() {
        return entityData.get(RUST);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected void registerGoals() {
        // Eating at priority 1 outranks the melee goal at 2, so a fish that finds food breaks off
        // its chase.
        goalSelector.addGoal(1, new EatMetalGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3D, true));
        goalSelector.addGoal(5, new RandomSwimmingGoal(this, 1.0D, 10));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players who are currently in water and visible are chosen; the 10 sets how often
        // the goal randomly checks for a target.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (player, level) -> player.isInWater()));
    }

    @Override
    public void travel(Vec3 travel) {
        // In water it accelerates by speed times 0.1, moves, then damps velocity by 0.9 each tick.
        // No gravity is added here, so it holds its depth. Out of water the vanilla travel
        // applies.
        if (isInWater()) {
            moveRelative(getSpeed() * 0.1F, travel);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.9D));
        } else {
            super.travel(travel);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) return;

        // Rusting while submerged: a stage every ~2 minutes in the water.
        if (isInWater() && rustStage() < 2 && ++wetTicks >= 2400) {
            wetTicks = 0;
            setRust(rustStage() + 1);
        }

        // Flopping on land.
        if (!isInWater() && onGround()) {
            // Each touch of the ground adds a 0.25 hop plus up to ±0.05 horizontal jitter.
            setDeltaMovement(getDeltaMovement().add((random.nextFloat() - 0.5D) * 0.1D, 0.25D, (random.nextFloat() - 0.5D) * 0.1D));
            setOnGround(false);
            // The velocity change is made on the server, so this flag sends it to clients.
            syncVelocity = true;
        }
    }

    private void setRust(int stage) {
        // Out-of-range values, such as a saved Rust of 5, are clamped to 2.
        stage = Math.max(0, Math.min(2, stage));
        entityData.set(RUST, stage);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Sets an absolute base speed of 1.6, 1.36 or 1.12 for stages 0, 1 and 2, so repeated
            // calls never compound.
            speed.setBaseValue(1.6D * (stage == 0 ? 1.0D : (stage == 1 ? 0.85D : 0.7D)));
        }
    }

    /** Consumes a metal item floating nearby (called by {@link EatMetalGoal}). */
    public void eatMetal(ItemEntity drop) {
        // Takes one item per call and removes the entity only when the stack is empty, so a stack
        // of three feeds the fish three times.
        drop.getItem().shrink(1);
        if (drop.getItem().isEmpty()) drop.discard();
        // wetTicks is cleared as well, so rusting starts again from zero.
        wetTicks = 0;
        setRust(0);
        heal(4.0F);
        playSound(ElementalSounds.get("entity.ferrofin.chomp"), 1.0F, 1.0F);
    }

    @Override
    public boolean doHurtTarget(ServerLevel server, Entity target) {
        boolean hit = super.doHurtTarget(server, target);
        // metalArmor runs only after a successful hit because of the short-circuit; that matters
        // because it damages armor. The extra bite is a single 4.0 whether one piece or four are
        // metal.
        if (hit && target instanceof LivingEntity living && metalArmor(living) > 0) {
            // Extra bite against targets wearing metal armor.
            living.setInvulnerableTime(0);
            living.hurtServer(server, server.damageSources().mobAttack(this), 4.0F);
        }
        return hit;
    }

    /**
     * Counts the metal pieces in the four armor slots and takes 4 durability from each one it
     * counts, which can break it; callers get both the count and the wear.
     */
    private int metalArmor(LivingEntity living) {
        int metal = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = living.getItemBySlot(slot);
            if (!stack.isEmpty() && metalPiece(stack)) {
                metal++;
                stack.hurtAndBreak(4, living, slot);
            }
        }
        return metal;
    }

    private boolean metalPiece(ItemStack stack) {
        Item item = stack.getItem();
        // A fixed set of iron, chainmail and netherite armor items; the METAL_FOOD tag plays no
        // part here.
        return item == Items.IRON_HELMET || item == Items.IRON_CHESTPLATE || item == Items.IRON_LEGGINGS || item == Items.IRON_BOOTS
                || item == Items.CHAINMAIL_HELMET || item == Items.CHAINMAIL_CHESTPLATE || item == Items.CHAINMAIL_LEGGINGS || item == Items.CHAINMAIL_BOOTS
                || item == Items.NETHERITE_HELMET || item == Items.NETHERITE_CHESTPLATE || item == Items.NETHERITE_LEGGINGS || item == Items.NETHERITE_BOOTS;
    }

    public static boolean checkSpawn(EntityType<? extends Monster> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Both the spawn block and the block above must hold water before the standard monster
        // spawn rules apply.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && level.getFluidState(pos.above()).is(FluidTags.WATER)
                && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Rust", rustStage());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Goes through setRust so the stored value is clamped and the matching speed is set again;
        // a missing key means stage 0.
        setRust(input.getIntOr("Rust", 0));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 6;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ElementalSounds.get("entity.ferrofin.ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ElementalSounds.get("entity.ferrofin.hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ElementalSounds.get("entity.ferrofin.death");
    }

    /** Swims to a nearby water-borne item tagged as metal food and "eats" it. */
    static class EatMetalGoal extends Goal {
        private final Ferrofin fish;
        /**
         * Set by canUse and kept for tick and canContinueToUse.
         */
        private ItemEntity food;

        EatMetalGoal(Ferrofin fish) {
            this.fish = fish;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Takes the first matching item the entity query returns, which is not necessarily the
            // nearest.
            food = fish.level().getEntitiesOfClass(ItemEntity.class, fish.getBoundingBox().inflate(12.0D),
                            item -> item.getItem().is(METAL_FOOD) && item.isInWater())
                    .stream().findFirst().orElse(null);
            return food != null;
        }

        @Override
        public void tick() {
            if (food == null) return;
            // Paths again toward the item on every tick.
            fish.getNavigation().moveTo(food, 1.4D);
            if (fish.distanceTo(food) < 1.5F) {
                fish.eatMetal(food);
                // Clearing food ends the goal through canContinueToUse; any items left in the
                // stack can be found again by the next canUse.
                food = null;
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once the item is gone, for example when it was picked up, despawned or fully
            // eaten.
            return food != null && food.isAlive();
        }
    }
}
