/*
 * Defines a small schooling water mob that spawns in lush-cave water, carries a colour variant,
 * and uses an age counter in which negative means baby, positive means breeding cooldown and zero
 * means a ready adult. Variant and age live in synced entity data, so the client can resize
 * babies, while the server steps age toward zero and counts down loveTicks in aiStep. Feeding with
 * the food tag either speeds a baby's growth or starts love, and tryMate then pairs two loving
 * adults to spawn a baby. Variant and age go into both save data and bucket tags, and the bucket
 * item is chosen per variant.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.item.ShrimpBuckets;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Bucketable;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Small schooling shrimp of lush-cave water.
 *
 * <p>Comes in colour variants, can be fed to grow or breed, and can be caught
 * in a per-variant bucket.
 */
public final class CherryShrimp extends AbstractSchoolingFish {
  /** Number of colour variants. Buckets exist per variant. */
  public static final int VARIANTS = 13;

  /**
   * Items in this tag both tempt the shrimp and are accepted by feeding.
   */
  private static final TagKey<Item> FOOD =
      TagKey.create(Registries.ITEM, Mineversity.id("cherry_shrimp_food"));

  /**
   * Holds 0 to VARIANTS-1, because every write in this class goes through setVariant.
   */
  private static final EntityDataAccessor<Integer> DATA_VARIANT =
      SynchedEntityData.defineId(CherryShrimp.class, EntityDataSerializers.INT);
  /**
   * Synced so the client can copy it into its own age field and resize the hitbox.
   */
  private static final EntityDataAccessor<Integer> DATA_AGE =
      SynchedEntityData.defineId(CherryShrimp.class, EntityDataSerializers.INT);

  /**
   * Server-side love countdown; while it is above zero the shrimp tries to mate every tick. The
   * save and bucket methods here do not write it.
   */
  private int loveTicks;
  /**
   * Below zero counts up to adulthood, above zero counts down a breeding cooldown, and zero means
   * an adult that can breed.
   */
  private int age;

  public CherryShrimp(EntityType<? extends CherryShrimp> type, Level level) {
    super(type, level);
  }

  public static AttributeSupplier.Builder
      createAttributes() {
    return AbstractFish.createAttributes()
        .add(Attributes.TEMPT_RANGE, 10.0);
  }

  public static boolean checkSpawn(EntityType<CherryShrimp> type,
      ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
    // Needs water both at the spawn block and the block above it, inside lush caves.
    return level.getBiome(pos).is(Biomes.LUSH_CAVES)
        && level.getFluidState(pos).is(Fluids.WATER)
        && level.getFluidState(pos.above()).is(Fluids.WATER);
  }

  public int variant() {
    return entityData.get(DATA_VARIANT);
  }

  public void setVariant(int variant) {
    // floorMod wraps any int into range, for example 13 becomes 0 and -1 becomes 12.
    entityData.set(DATA_VARIANT, Math.floorMod(variant, VARIANTS));
  }

  public int getAge() {
    return age;
  }

  /**
   * Writes the field and the synced value together, so the server's isBaby and the client's copy
   * agree.
   */
  public void setAge(int age) {
    this.age = age;
    entityData.set(DATA_AGE, age);
  }

  @Override
  public boolean isBaby() {
    return age < 0;
  }

  @Override
  protected EntityDimensions getDefaultDimensions(Pose pose) {
    return isBaby()
        ? EntityDimensions.scalable(0.2F, 0.2F).withEyeHeight(0.1F)
        : super.getDefaultDimensions(pose);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(DATA_VARIANT, 0);
    builder.define(DATA_AGE, 0);
  }

  @Override
  public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    super.onSyncedDataUpdated(key);
    // Without refreshDimensions the client would keep the baby box after the shrimp grows up.
    if (DATA_AGE.equals(key)) {
      age = entityData.get(DATA_AGE);
      refreshDimensions();
    }
  }

  @Override
  protected void registerGoals() {
    super.registerGoals();
    // Priority 2 at speed 1.1. The false flag means sudden player movement does not scare the
    // shrimp off the lure.
    goalSelector.addGoal(2, new TemptGoal(this, 1.1D, s -> s.is(FOOD), false));
  }

  @Override
  public int getMaxSchoolSize() {
    return 8;
  }

  @Override
  public int getMaxSpawnClusterSize() {
    return 8;
  }

  @Override
  public AbstractSchoolingFish startFollowing(AbstractSchoolingFish leader) {
    // Prefer a nearby same-variant leader; otherwise follow the given leader
    // even if its variant differs.
    if (leader instanceof CherryShrimp other && other.variant() != variant()) {
      // Only shrimp within 12 blocks that can lead and are not followers themselves qualify. The
      // first match is taken, not the nearest.
      List<CherryShrimp> sameClose = level().getEntitiesOfClass(
          CherryShrimp.class,
          getBoundingBox().inflate(12.0),
          s -> s != this && s.variant() == variant() && s.canBeFollowed()
              && !s.isFollower());
      if (!sameClose.isEmpty()) return super.startFollowing(sameClose.getFirst());
    }
    return super.startFollowing(leader);
  }

  @Override
  public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
      DifficultyInstance difficulty, EntitySpawnReason reason,
      SpawnGroupData groupData) {
    SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
    // Bucket and breeding spawns keep the variant already set by loadFromBucketTag or tryMate, so
    // it is not re-rolled here.
    if (reason != EntitySpawnReason.BUCKET
        && reason != EntitySpawnReason.BREEDING
        && !fromBucket()) {
      // Later members of a spawn cluster copy the group leader's variant, so a school shares one
      // colour. The leader, or a shrimp with no group, gets a random variant.
      if (data instanceof SchoolSpawnGroupData group
          && group.leader instanceof CherryShrimp cherryLeader && cherryLeader != this) {
        setVariant(cherryLeader.variant());
      } else {
        setVariant(level.getRandom().nextInt(VARIANTS));
      }
    }
    return data;
  }

  @Override
  public void aiStep() {
    super.aiStep();
    // Age and love run only on the server; clients receive age through DATA_AGE.
    if (level().isClientSide()) return;
    int current = getAge();
    // Moves one step toward zero per tick, so a -24000 baby grows in 24000 ticks and a 6000
    // cooldown ends after 6000.
    if (current < 0) setAge(current + 1);
    else if (current > 0) setAge(current - 1);
    if (loveTicks > 0) {
      loveTicks--;
      tryMate();
    }
  }

  @Override
  protected InteractionResult mobInteract(Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // Babies and ready adults take food; a shrimp on cooldown falls through to the default
    // interaction. SUCCESS is returned on both sides, but food is used only on the server.
    if (stack.is(FOOD) && getAge() <= 0) {
      if (!level().isClientSide()) feed(player, stack);
      return InteractionResult.SUCCESS;
    }
    return super.mobInteract(player, hand);
  }

  private void feed(Player player, ItemStack stack) {
    // An adult already in love keeps its food, so feeding it again costs nothing.
    if (getAge() == 0 && loveTicks > 0) return;
    if (!player.getAbilities().instabuild) stack.shrink(1);
    if (getAge() < 0) {
      // For example, -24000 becomes -22800, and -500 caps at 0 instead of jumping to a 700
      // cooldown.
      setAge(Math.min(0, getAge() + 1200));
    } else {
      loveTicks = 600;
      // Mating is tried at once, so if a loving partner is already nearby the pair breeds without
      // waiting a tick.
      tryMate();
    }
    level().playSound(null, blockPosition(), SoundEvents.COD_AMBIENT, SoundSource.NEUTRAL, 0.5F, 1.4F);
  }

  private void tryMate() {
    // Both the caller and the chosen mate must be adults in love.
    if (loveTicks <= 0 || getAge() != 0 || !(level() instanceof ServerLevel server)) return;
    List<CherryShrimp> mates = server.getEntitiesOfClass(
        CherryShrimp.class,
        getBoundingBox().inflate(8.0),
        s -> s != this && s.loveTicks > 0 && s.getAge() == 0);
    if (mates.isEmpty()) return;
    CherryShrimp mate = mates.getFirst();
    CherryShrimp child = ModEntities.CHERRY_SHRIMP.create(server, EntitySpawnReason.BREEDING);
    // create can return null, in which case no one's love or age changes.
    if (child == null) return;
    // The child takes either parent's variant with equal chance.
    child.setVariant(server.getRandom().nextBoolean() ? variant() : mate.variant());
    child.setAge(-24000);
    child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
    // finalizeSpawn is called with BREEDING, which skips the variant roll and so keeps the
    // inherited variant.
    child.finalizeSpawn(server, server.getCurrentDifficultyAt(blockPosition()), EntitySpawnReason.BREEDING, null);
    server.addFreshEntity(child);
    // Clearing both love counters and setting a 6000-tick cooldown stops either parent from
    // breeding again at once, including through the mate's own tryMate.
    loveTicks = 0;
    mate.loveTicks = 0;
    setAge(6000);
    mate.setAge(6000);
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    super.addAdditionalSaveData(output);
    output.putInt("Variant", variant());
    output.putInt("Age", getAge());
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    super.readAdditionalSaveData(input);
    // Missing keys fall back to variant 0 and age 0, an adult with no cooldown.
    setVariant(input.getIntOr("Variant", 0));
    setAge(input.getIntOr("Age", 0));
  }

  @Override
  public void saveToBucketTag(ItemStack bucket) {
    // Age is stored alongside the default bucket data, so a caught baby is still a baby when it is
    // released.
    Bucketable.saveDefaultDataToBucketTag(this, bucket);
    CustomData.update(DataComponents.BUCKET_ENTITY_DATA, bucket, tag -> {
      tag.putInt("Variant", variant());
      tag.putInt("Age", getAge());
    });
  }

  @Override
  public void loadFromBucketTag(CompoundTag tag) {
    Bucketable.loadDefaultDataFromBucketTag(this, tag);
    setVariant(tag.getIntOr("Variant", 0));
    setAge(tag.getIntOr("Age", 0));
  }

  @Override
  public ItemStack getBucketItemStack() {
    // The bucket item is looked up per variant, and the variant is always in range because of
    // floorMod.
    return new ItemStack(ShrimpBuckets.bucket(variant()));
  }

  @Override
  public SoundEvent getPickupSound() {
    return SoundEvents.BUCKET_FILL_FISH;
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
    // Drops 1 or 2 items.
    int count = 1 + random.nextInt(2);
    // A shrimp that is burning or killed by fire drops cooked shrimp.
    boolean cook = isOnFire() || source.is(DamageTypeTags.IS_FIRE);
    Item item = ModItems.BY_ID.get(cook ? "cooked_shrimp" : "raw_shrimp");
    // Nothing drops if the name lookup finds no item or finds air.
    if (item != null && item != Items.AIR) spawnAtLocation(level, new ItemStack(item, count));
  }
}
