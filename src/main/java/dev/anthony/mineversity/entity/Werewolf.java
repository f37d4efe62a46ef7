/*
 * Defines a forest monster whose beast form follows the time of day: a synced beast flag and its
 * movement speed are set at spawn, and aiStep sets them again whenever night starts or ends.
 * Spawning needs a forest, night, and either a full moon or an active eclipse, on top of the
 * normal monster rules. Damage from weapons in the steel tag is tripled and all other damage is
 * halved. A random sex flag is picked once, and both flags are saved with the entity.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.world.Eclipse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Forest monster that is a beast at night. Spawns on full-moon or eclipse nights and
 * takes extra damage from steel weapons.
 */
public class Werewolf extends Monster {

    /**
     * Item tag checked in hurtServer; a weapon in it triples the damage.
     */
    public static final TagKey<Item> STEEL_WEAPONS =
            TagKey.create(Registries.ITEM, Mineversity.id("steel_weapons"));
    /**
     * Synced flag so client and server read the same form; it defaults to true until spawn or load
     * sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_BEAST =
            SynchedEntityData.defineId(Werewolf.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced sex flag, rolled once in finalizeSpawn and defaulting to false.
     */
    private static final EntityDataAccessor<Boolean> DATA_GIRL =
            SynchedEntityData.defineId(Werewolf.class, EntityDataSerializers.BOOLEAN);

    /**
     * Guards finalizeSpawn so the sex roll happens at most once; it is saved so a reloaded
     * werewolf keeps its flag.
     */
    private boolean sexChosen;

    public Werewolf(EntityType<? extends Werewolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D);
    }

    public static boolean night(Level level) {
        // floorMod keeps the result in 0 to 23999 even for a negative clock; for example, a clock
        // of 37000 maps to 13000, which counts as night.
        long tick = Math.floorMod(level.getOverworldClockTime(), 24000L);
        // Night is ticks 13000 through 22999 of the 24000-tick day.
        return tick >= 13000L && tick < 23000L;
    }

    public static boolean fullMoon(Level level, BlockPos pos) {
        return level.environmentAttributes().getValue(EnvironmentAttributes.MOON_PHASE, pos)
                == MoonPhase.FULL_MOON;
    }

    /**
     * Only the night test decides the form; the moon phase is not consulted here.
     */
    public static boolean beastNow(Level level) {
        return night(level);
    }

    public static boolean checkSpawn(
            EntityType<Werewolf> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        Level world = level.getLevel();
        // Short-circuits, so the vanilla monster rules run only after the biome, night and
        // moon-or-eclipse tests pass.
        return level.getBiome(pos).is(BiomeTags.IS_FOREST)
                && night(world)
                && (fullMoon(world, pos) || Eclipse.active(world))
                && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    public boolean beast() {
        return this.entityData.get(DATA_BEAST);
    }

    public boolean girl() {
        return this.entityData.get(DATA_GIRL);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BEAST, true);
        builder.define(DATA_GIRL, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: floating comes first, then chasing and attacking the target
        // at 1.15 times speed, then wandering, then looking at players within 8 blocks, then idle
        // glancing.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.15D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliation comes before hunting the nearest player, and the true argument makes that
        // search require line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Everything below is server-only and is skipped once the werewolf is dead.
        if (this.level().isClientSide() || !this.isAlive()) {
            return;
        }

        if (this.tickCount % 20 == 0) {
            // Regenerates 2 health once a second.
            this.heal(2.0F);

            // Keep knockback resistance at zero.
            AttributeInstance circleKnockback = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            if (circleKnockback != null) {
                circleKnockback.setBaseValue(0.0D);
            }
        }

        boolean nightBeast = beastNow(this.level());
        // Nothing changes unless the current form differs from the synced flag, so the speed
        // attribute is rewritten only when night begins or ends.
        if (nightBeast == beast()) {
            return;
        }

        this.entityData.set(DATA_BEAST, nightBeast);
        AttributeInstance pace = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // Beast form moves at 0.34, matching createAttributes, and the daytime form moves at 0.24.
        if (pace != null) pace.setBaseValue(nightBeast ? 0.34D : 0.24D);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        ItemStack weapon = source.getWeaponItem();
        // A missing weapon item counts as non-steel; for example, 8 damage becomes 24 with a steel
        // weapon and 4 otherwise.
        amount = weapon != null && weapon.is(STEEL_WEAPONS) ? amount * 3.0F : amount * 0.5F;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            SpawnGroupData data
    ) {
        SpawnGroupData result =
                super.finalizeSpawn(level, difficulty, reason, data);

        // Skips the roll once sexChosen is set, so the first random result is kept.
        if (!this.sexChosen) {
            this.entityData.set(DATA_GIRL, this.random.nextBoolean());
            this.sexChosen = true;
        }

        // Applies the current form and speed at spawn instead of leaving the beast default in
        // place until aiStep compares them.
        boolean nightBeast = beastNow(level.getLevel());
        this.entityData.set(DATA_BEAST, nightBeast);
        AttributeInstance pace = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (pace != null) pace.setBaseValue(nightBeast ? 0.34D : 0.24D);
        return result;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // nextInt(6) yields 0 to 5 ingots, and a roll of 0 drops nothing.
        int gold = this.random.nextInt(6);
        if (gold > 0) this.spawnAtLocation(level, new ItemStack(Items.GOLD_INGOT, gold));

        // A 6.5% chance of a claw, looked up by id; a missing entry or AIR drops nothing.
        if (this.random.nextFloat() < 0.065F) {
            Item id = ModItems.BY_ID.get("werewolf_claw");
            if (id != null && id != Items.AIR)
                this.spawnAtLocation(level, new ItemStack(id));
        }
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 8;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Beast is saved as well, but aiStep overwrites it on the next server tick if it no longer
        // matches the time.
        output.putBoolean("Girl", girl());
        output.putBoolean("SexChosen", this.sexChosen);
        output.putBoolean("Beast", beast());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_GIRL, input.getBooleanOr("Girl", false));
        // A missing SexChosen reads as true so the sex is not rerolled; missing Girl and Beast
        // fall back to false and true, the same as the synced defaults.
        this.sexChosen = input.getBooleanOr("SexChosen", true);
        this.entityData.set(DATA_BEAST, input.getBooleanOr("Beast", true));
    }

    private static WolfSoundVariant.WolfSoundSet classic() {
        // Every sound comes from the adult set of the classic wolf sound variant.
        return SoundEvents.WOLF_SOUNDS.get(WolfSoundVariants.SoundSet.CLASSIC).adultSounds();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        WolfSoundVariant.WolfSoundSet sounds = classic();
        // Growls while in beast form and otherwise plays the ordinary wolf ambient sound.
        return beast() ? sounds.growlSound().value() : sounds.ambientSound().value();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return classic().hurtSound().value();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return classic().deathSound().value();
    }
}
