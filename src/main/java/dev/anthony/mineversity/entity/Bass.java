/*
 * Defines a schooling fish that hunts living things no larger than itself. An age counter in ticks
 * decides whether it is a baby: negative means baby, and it is copied to clients through synced
 * data so they can resize the fish. canHunt filters prey in two places: when the targeting goal
 * picks a target, and again on every server tick in aiStep. aiStep drops a target that no longer
 * passes, and otherwise bites it once it is in reach, with a cooldown between bites. Age is saved
 * both with the entity and in a bucket, and a missing value reads as adult.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.LakePlants;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.Lake;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Bucketable;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Schooling predator: hunts living things no bigger than itself. */
public class Bass extends AbstractSchoolingFish {
    /**
     * Synced copy of age; setAge writes it on the server, and onSyncedDataUpdated reads it back on
     * clients.
     */
    private static final EntityDataAccessor<Integer> DATA_AGE = SynchedEntityData.defineId(Bass.class, EntityDataSerializers.INT);

    /**
     * Negative values count up by one per server tick until they reach 0, so a fish spawned at
     * -24000 grows up 24000 ticks later.
     */
    private int age;
    /**
     * Ticks left before another bite is allowed; it is set to 20 only after a bite lands.
     */
    private int biteCooldown;

    public Bass(EntityType<? extends Bass> type, Level level) {
        super(type, level);
        AttributeInstance health = this.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.setBaseValue(10.0);
        AttributeInstance tracking = this.getAttribute(Attributes.FOLLOW_RANGE);
        if (tracking != null) tracking.setBaseValue(16.0);
        // Health is reset after the max is raised so that a new bass starts with the full 10
        // points.
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractFish.createAttributes()
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    public static boolean checkSpawn(EntityType<Bass> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                     BlockPos pos, RandomSource random) {
        // Spawns from eggs, commands, dispensers and buckets skip every placement check.
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND || reason == EntitySpawnReason.DISPENSER || reason == EntitySpawnReason.BUCKET) {
            return true;
        }
        // A natural spawn needs the lake biome and water in both this block and the block above
        // it.
        return level.getBiome(pos).is(Lake.KEY)
                && level.getFluidState(pos).is(Fluids.WATER)
                && level.getFluidState(pos.above()).is(Fluids.WATER);
    }

    /** About a third of bass are cannibals and will eat their own young. */
    public boolean eatsYoung() {
        // floorMod keeps the remainder in 0..2 even for negative bits: -4 gives 2 (not a
        // cannibal), while 6 or -3 gives 0 (a cannibal). The UUID does not change, so a fish's
        // choice stays the same after it is saved and loaded.
        return Math.floorMod(this.getUUID().getLeastSignificantBits(), 3L) == 0L;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        // Dimensions are recomputed only when the age crosses zero, for example from -1 to 0,
        // because only the baby/adult switch changes size.
        boolean wasBaby = this.age < 0;
        this.age = age;
        entityData.set(DATA_AGE, age);
        if (wasBaby != age < 0) refreshDimensions();
    }

    @Override
    public boolean isBaby() {
        return age < 0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_AGE, 0);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_AGE.equals(key)) {
            age = entityData.get(DATA_AGE);
            refreshDimensions();
        }
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25, true));
        // The target goal uses canHunt as its filter. Prey must be seen to be picked up, but it
        // does not have to be reachable.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::canHunt));
    }

    /**
     * Prey no bigger than this bass; never hidden prey or creative/spectator players, and other bass only
     * when a cannibal adult targets a baby.
     */
    private boolean canHunt(LivingEntity prey, ServerLevel level) {
        // A null level also rejects prey, so the check fails closed.
        if (prey == null || level == null || prey == this || !prey.isAlive() || !prey.attackable()) return false;
        if (prey instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        if (LakePlants.hides(prey)) return false;
        // Another bass can be prey only when this fish is an adult cannibal and the other fish is
        // a baby.
        if (prey instanceof Bass other && (this.isBaby() || !other.isBaby() || !eatsYoung())) return false;
        // Compares width times height in the current pose, with 0.05 of slack. A bass of 0.5 by
        // 0.3 (area 0.15) accepts prey with an area of up to 0.20.
        return area(prey) <= area(this) + 0.05;
    }

    private static double area(LivingEntity entity) {
        EntityDimensions dimensions = entity.getDimensions(entity.getPose());
        return (double) dimensions.width() * dimensions.height();
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Only fish spawned naturally or by command have a 15% chance to start as a baby. Bred
        // fish and fish that came from a bucket keep the age they were given.
        if (reason != EntitySpawnReason.BUCKET && reason != EntitySpawnReason.BREEDING && !this.fromBucket()
                && level.getRandom().nextFloat() < 0.15F) {
            this.setAge(-24000);
        }
        return result;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Age and combat run only on the server. Clients learn the new age through DATA_AGE.
        if (this.level().isClientSide()) return;
        if (this.age < 0) {
            this.setAge(this.age + 1);
        }
        if (biteCooldown > 0) biteCooldown--;

        LivingEntity target = this.getTarget();
        if (this.level() instanceof ServerLevel level && target != null) {
            // The target is checked again every tick, so prey that hides, grows larger or enters
            // creative mode is dropped at once.
            if (!canHunt(target, level)) {
                this.setTarget(null);
            } else {
                // Reach is width + 0.8 and is compared squared. A width of 0.5 gives a reach of
                // 1.3, so a bite needs a squared distance of at most 1.69.
                double reach = this.getDimensions(this.getPose()).width() + 0.8;
                if (biteCooldown <= 0 && this.distanceToSqr(target) <= reach * reach) {
                    if (this.doHurtTarget(level, target)) biteCooldown = 20;
                }
            }
        }
    }

    @Override
    public ItemStack getBucketItemStack() {
        Item item = ModItems.BY_ID.get("bass_bucket");
        // Returns an empty stack when the bucket item is not registered.
        return item != null && item != Items.AIR ? new ItemStack(item) : ItemStack.EMPTY;
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_FISH;
    }

    @Override
    public void saveToBucketTag(ItemStack stack) {
        Bucketable.saveDefaultDataToBucketTag(this, stack);
        // Age goes into the same bucket data that loadFromBucketTag reads, so a baby released from
        // a bucket is still a baby.
        CustomData.update(DataComponents.BUCKET_ENTITY_DATA, stack, tag -> tag.putInt("Age", this.getAge()));
    }

    @Override
    public void loadFromBucketTag(CompoundTag tag) {
        Bucketable.loadDefaultDataFromBucketTag(this, tag);
        this.setAge(tag.getIntOr("Age", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", this.getAge());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save with no Age entry loads as an adult (0).
        this.setAge(input.getIntOr("Age", 0));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.COD_AMBIENT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.COD_FLOP;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        BestiaryDrops.meat(this, level, source, "raw_bass", "cooked_bass", 1, 1);
    }
}
