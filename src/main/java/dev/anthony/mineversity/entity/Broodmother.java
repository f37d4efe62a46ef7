/*
 * Defines a large cave spider monster that exists either as an adult or as a hatchling, with the
 * stage held in the baby field and mirrored to clients through DATA_BABY. hatchling() switches a
 * freshly made entity into the weak, fast baby stage; tick() then counts its age on the server
 * until grow() restores adult stats. Adults check the overworld clock every 40 ticks and, on each
 * new day, call webs() and lay() to scatter cobwebs and place a brood egg block. Goals read the
 * baby field, so babies follow the nearest adult instead of hunting players, and the three stage
 * fields persist through the save methods.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.block.BroodEggBlock;
import dev.anthony.mineversity.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class Broodmother extends Monster {

    /**
     * Side length of the square web search area, so random offsets span -4 to 4 blocks around the
     * mother.
     */
    private static final int WEB_SCAN_RANGE = 9;
    private static final int MATURE_HEALTH = 80;
    private static final int MATURE_DAMAGE = 7;
    private static final int HATCHLING_HEALTH = 16;
    private static final int HATCHLING_DAMAGE = 3;
    /**
     * Hatchling age at which grow() runs: 48000 ticks is two in-game days of 24000 ticks.
     */
    private static final int GROW_TICKS = 48000;
    private static final int FOLLOW_RANGE = 24;
    /**
     * Squared follow range (24 × 24 = 576), compared against distanceToSqr so no square root is
     * needed.
     */
    private static final double SEARCH_RANGE = FOLLOW_RANGE * FOLLOW_RANGE;
    /**
     * Synced so clients see a hatchling as a baby; the server keeps it equal to the baby field.
     */
    private static final EntityDataAccessor<Boolean> DATA_BABY =
            SynchedEntityData.defineId(Broodmother.class, EntityDataSerializers.BOOLEAN);

    private boolean baby;
    /**
     * Ticks lived as a hatchling, only advanced on the server while baby is true.
     */
    private int age;
    /**
     * Overworld day index when webs and eggs last ran; -1 means no day has been observed yet.
     */
    private long lastDay = -1L;

    public Broodmother(EntityType<? extends Broodmother> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MATURE_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.075D)
                .add(Attributes.ATTACK_DAMAGE, MATURE_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, 24D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2D);
    }

    /**
     * Spawns from items, commands, dispensers, breeding or triggers always pass; other spawns must
     * be in the overworld between Y -50 and 20 inclusive, with no living Broodmother inside a box
     * reaching 200 blocks each way, and must also pass the normal monster rules.
     */
    public static boolean checkSpawn(EntityType<Broodmother> _type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (reason == EntitySpawnReason.SPAWN_ITEM_USE || reason == EntitySpawnReason.COMMAND
                || reason == EntitySpawnReason.DISPENSER || reason == EntitySpawnReason.BREEDING
                || reason == EntitySpawnReason.TRIGGERED) {
            return true;
        }
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        if (pos.getY() < -50 || pos.getY() > 20) {
            return false;
        }
        if (!level.getEntitiesOfClass(Broodmother.class, new AABB(pos).inflate(200D), Entity::isAlive).isEmpty()) {
            return false;
        }
        return Monster.checkMonsterSpawnRules(_type, level, reason, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY, false);
    }

    @Override
    public boolean isBaby() {
        return entityData.get(DATA_BABY);
    }

    /**
     * Sets max health before setHealth, because setHealth clamps to the current maximum;
     * persistence keeps the hatchling from despawning while it grows.
     */
    public void hatchling() {
        this.baby = true;
        entityData.set(DATA_BABY, true);
        this.age = 0;
        setPersistenceRequired();
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.setBaseValue(HATCHLING_HEALTH);
        setHealth(HATCHLING_HEALTH);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(0.2D);
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.setBaseValue(HATCHLING_DAMAGE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FollowMotherGoal(this));
        // The melee and player-target goals are wrapped so they never start for a baby; the
        // hurt-by-target goal is not wrapped, but without melee a hatchling still cannot attack.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1D, true) {
            @Override
            public boolean canUse() {
                return !baby && super.canUse();
            }
        });
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return !baby && super.canUse();
            }
        });
    }

    @Override
    public void tick() {
        super.tick();
        // Stage changes and world edits only happen on the server; the synced flag carries the
        // result to clients.
        if (level().isClientSide() || !(level() instanceof ServerLevel serverLevel)) return;

        if (baby) {
            age++;
            if (age >= GROW_TICKS) {
                grow(serverLevel);
            }
            return;
        }

        // Adults spin webs and lay eggs once whenever a new overworld day begins
        if (tickCount % 40 != 0) return;
        // Integer division turns the clock into a day number, e.g. 50000 / 24000 gives day 2.
        long day = serverLevel.getOverworldClockTime() / 24000L;
        // The first check after spawning or loading without a saved day only records the day, so
        // an adult does not lay immediately.
        if (lastDay < 0L) {
            lastDay = day;
            return;
        }
        if (day == lastDay) return;
        lastDay = day;

        webs(serverLevel);
        lay(serverLevel);
    }

    /**
     * Max health is raised before healing to 80 so the clamp in setHealth does not cap it; lastDay
     * is set to today so a new adult waits for the next day before laying.
     */
    private void grow(ServerLevel _level) {
        this.baby = false;
        entityData.set(DATA_BABY, false);
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.setBaseValue(MATURE_HEALTH);
        setHealth(MATURE_HEALTH);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(0.075D);
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.setBaseValue(MATURE_DAMAGE);
        this.lastDay = _level.getOverworldClockTime() / 24000L;
    }

    private void webs(ServerLevel _level) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int laid = 0;
        // Tries up to 16 random columns and stops after 3 webs; each column is scanned from 2
        // above to 3 below the mother, placing a web in the first air block that sits on a solid
        // block.
        for (int attempt = 0; attempt < 16 && laid < 3; attempt++) {
            cursor.set(getBlockX() + random.nextInt(WEB_SCAN_RANGE) - WEB_SCAN_RANGE / 2,
                    getBlockY(),
                    getBlockZ() + random.nextInt(WEB_SCAN_RANGE) - WEB_SCAN_RANGE / 2);
            for (int dy = 2; dy >= -3; dy--) {
                cursor.setY(getBlockY() + dy);
                if (_level.getBlockState(cursor).isAir() && _level.getBlockState(cursor.below()).isSolidRender()) {
                    _level.setBlock(cursor, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
                    laid++;
                    break;
                }
            }
        }
    }

    private void lay(ServerLevel _level) {
        // Egg count is 1 to 4, all stored in one brood egg block through its EGGS property.
        int count = 1 + random.nextInt(4);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Up to 12 random columns within 3 blocks are scanned from 1 above to 2 below; the first
        // replaceable block on solid ground gets the egg and the method returns, so at most one
        // block is placed and none if every attempt fails.
        for (int attempt = 0; attempt < 12; attempt++) {
            cursor.set(getBlockX() + random.nextInt(7) - 3,
                    getBlockY(),
                    getBlockZ() + random.nextInt(7) - 3);
            for (int dy = 1; dy >= -2; dy--) {
                cursor.setY(getBlockY() + dy);
                if (_level.getBlockState(cursor).canBeReplaced()
                        && _level.getBlockState(cursor.below()).isSolidRender()) {
                    _level.setBlock(cursor,
                            ModBlocks.BROOD_EGG.defaultBlockState().setValue(BroodEggBlock.EGGS, count), Block.UPDATE_ALL);
                    _level.playSound(null, cursor, SoundEvents.SNIFFER_EGG_PLOP, SoundSource.BLOCKS, 0.7F, 0.6F);
                    return;
                }
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel _level, Entity target) {
        // Poison is added only when the base attack reports a hit; amplifier 4 is Poison V,
        // lasting 100 ticks (5 seconds).
        boolean done = super.doHurtTarget(_level, target);
        if (done && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 4), this);
        }
        return done;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel _level) {
        return baby ? 5 : 6000;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SPIDER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource _source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        // Saving baby, age and lastDay lets a hatchling resume its growth count and an adult keep
        // its daily cycle after reloading.
        view.putBoolean("BroodBaby", baby);
        view.putInt("BroodAge", age);
        view.putLong("BroodDay", lastDay);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        baby = view.getBooleanOr("BroodBaby", false);
        // The synced flag is reset from the loaded field so clients see the same stage the server
        // holds.
        entityData.set(DATA_BABY, baby);
        age = view.getIntOr("BroodAge", 0);
        lastDay = view.getLongOr("BroodDay", -1L);
    }

    /**
     * Moves a hatchling toward the nearest living adult, re-targeting only when the goal starts
     * again.
     */
    private static final class FollowMotherGoal extends Goal {
        private final Broodmother baby;
        private Broodmother mother;

        private FollowMotherGoal(Broodmother baby) {
            this.baby = baby;
        }

        @Override
        public boolean canUse() {
            if (!baby.baby) return false;
            mother = find();
            return mother != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Following stops once the baby grows, the mother dies, or the baby is within 2 blocks
            // (squared distance 4).
            return baby.baby && mother != null && mother.isAlive() && baby.distanceToSqr(mother) > 4D;
        }

        @Override
        public void tick() {
            baby.getNavigation().moveTo(mother, 1.1D);
            baby.getLookControl().setLookAt(mother, 30F, 30F);
        }

        private Broodmother find() {
            Broodmother nearest = null;
            double bestDist = SEARCH_RANGE;
            // The query box reaches 24 blocks on each axis, and bestDist starting at 576 drops
            // adults in the box corners that lie beyond 24 blocks in straight-line distance.
            for (Broodmother candidate : baby.level().getEntitiesOfClass(Broodmother.class,
                    baby.getBoundingBox().inflate(FOLLOW_RANGE),
                    entity -> entity != baby && !entity.baby && entity.isAlive())) {
                double dist = baby.distanceToSqr(candidate);
                if (dist < bestDist) {
                    bestDist = dist;
                    nearest = candidate;
                }
            }
            return nearest;
        }
    }
}
