/*
 * Defines a holy mob that hunts undead and demon-tagged mobs and evil-faith players, guards divine
 * players, and casts a special move on a cooldown. Each disciple type shares this class through
 * its sid, which builds sound keys, and its move, which supplies the special attack. A boss bar
 * tracks health, is shown to players who see the entity, and is visible only while the disciple
 * has a target. Static helpers register spawn placement and biome spawns, and natural spawns are
 * gated on the dragon having been killed.
 */
package dev.anthony.mineversity.entity.disciple;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.elemental.ElementalSounds;
import dev.anthony.mineversity.entity.elemental.PostDragonElemental;
import dev.anthony.mineversity.lore.FaithPoints;

import java.util.UUID;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class Disciple extends PathfinderMob {
    public static final TagKey<EntityType<?>> DEMONS = FaithPoints.DEMONS;
    final String sid;
    final DiscipleMove move;
    /**
     * Ticks left before the special move can fire. It counts down only while a live target exists,
     * so the first cast comes after at least 100 steps with a target.
     */
    int moveCooldown = 100;

    private final ServerBossEvent bar;

    public Disciple(final EntityType<? extends Disciple> type, final Level level, final String sid, final int health, final DiscipleMove move) {
        super(type, level);
        this.sid = sid;
        this.move = move;
        // The bar gets a random UUID and the display name at construction, with six notches.
        this.bar = new ServerBossEvent(UUID.randomUUID(), this.getDisplayName(),
                BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_6);
    }

    /**
     * Only max health varies per type; damage, speed, armor, knockback resistance and follow range
     * are shared by every disciple.
     */
    public static AttributeSupplier.Builder attributes(final int maxHealth) {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, maxHealth)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    static boolean hunted(final LivingEntity e) {
        // Checked through the built-in registry holder against either the undead tag or the demons
        // tag.
        return e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)
                || e.getType().builtInRegistryHolder().is(DEMONS);
    }

    static boolean evil(final LivingEntity e) {
        return e instanceof Player p && FaithHelper.is(p, FaithHelper.Faith.EVIL);
    }

    public float scaleVs(final Entity target, final float dmg) {
        // A 9-damage hit on an evil-faith player becomes 13.5; any other target takes the damage
        // unchanged.
        return target instanceof LivingEntity living && evil(living) ? dmg * 1.5f : dmg;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Damage from other disciples is ignored, so disciples don't turn on each other, and
        // nearby disciples are alerted to the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Disciple.class).setAlertOthers());
        this.targetSelector.addGoal(2, new DefendDivineGoal(this));
        // Shares priority 2 with the defend goal, while hunting undead and demons sits at 3 and
        // yields to both.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10,
                true, false, (player, level) -> evil(player)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, 5,
                true, false, (mob, level) -> hunted(mob)));
    }

    @Override
    public boolean canAttack(final LivingEntity target) {
        if (target instanceof Player p && FaithHelper.is(p, FaithHelper.Faith.DIVINE)) {
            // A divine player can be attacked only while they are the last entity that hurt this
            // disciple, so they are fought back but otherwise spared.
            if (target != this.getLastHurtByMob()) return false;
        }
        return super.canAttack(target);
    }

    @Override
    public boolean doHurtTarget(final ServerLevel level, final Entity target) {
        final float dmg = this.scaleVs(target, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Deals one mob-attack hit with the scaled damage, and END_ROD particles appear at the
        // target's top only when the hit lands.
        final boolean hit = target.hurtServer(level, this.damageSources().mobAttack(this), dmg);
        if (hit) {
            level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(1.0D),
                    target.getZ(), 6, 0.3D, 0.3D, 0.3D, 0.02D);
        }
        return hit;
    }

    @Override
    protected void customServerAiStep(final ServerLevel level) {
        super.customServerAiStep(level);
        // Updated every server AI step as a fraction of max health.
        this.bar.setProgress(this.getHealth() / this.getMaxHealth());
        final LivingEntity t = this.getTarget();
        if (t != null && t.isAlive()) {
            // The pre-decrement fires the move on the step the cooldown reaches 0. 400 is 20
            // blocks squared, and a target farther away leaves the count running negative until it
            // comes within range.
            if (--this.moveCooldown <= 0 && this.distanceToSqr(t) < 400.0D) {
                this.move.perform(this, level, t);
                final SoundEvent cast = this.snd("cast");
                // Skipped when the sound lookup returns null.
                if (cast != null) this.playSound(cast, 2.0f, 1.0f);
                // The next cast comes 140 to 199 ticks later.
                this.moveCooldown = 140 + this.random.nextInt(60);
            }
        }
        // The move ticks every step, with or without a target.
        this.move.tick(this, level);
    }

    @Override
    public void startSeenByPlayer(final ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players see the bar as soon as they start tracking this entity, and stop seeing it when
        // tracking ends.
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(final ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Server side only, since the bar is a server event.
        if (!this.level().isClientSide()) {
            this.bar.setVisible(this.getTarget() != null);
        }
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return 40;
    }

    SoundEvent snd(final String kind) {
        // The key has the form entity.<sid>.<kind>, for example entity.<sid>.hurt.
        return ElementalSounds.get("entity." + this.sid + "." + kind);
    }

    @Override
    protected SoundEvent getAmbientSound() { return this.snd("ambient"); }

    @Override
    protected SoundEvent getHurtSound(final DamageSource src) { return this.snd("hurt"); }

    @Override
    protected SoundEvent getDeathSound() { return this.snd("death"); }

    public static boolean checkSpawn(final EntityType<? extends Disciple> type,
                                     final ServerLevelAccessor levelAccessor,
                                     final EntitySpawnReason spawnReason,
                                     final BlockPos pos,
                                     final RandomSource random) {
        // Only natural and chunk-generation spawns face the extra gates; other spawn reasons go
        // straight to the ground check.
        if (spawnReason == EntitySpawnReason.NATURAL || spawnReason == EntitySpawnReason.CHUNK_GENERATION) {
            if (levelAccessor.getLevel() == null
                    || !PostDragonElemental.dragonKilled(levelAccessor.getLevel().getServer())) return false;
            // Even after the dragon is dead, only one natural attempt in eight passes.
            if (random.nextInt(8) != 0) return false;
            // Rejects the spawn if any disciple is already within 96 blocks of the position.
            if (!levelAccessor.getEntitiesOfClass(Disciple.class,
                            new AABB(pos).inflate(96.0D)).isEmpty())
                return false;
        }
        // The block below must allow this type to spawn on it.
        return levelAccessor.getBlockState(pos.below()).isValidSpawn(levelAccessor, pos.below(), type);
    }

    public static void spawn(final EntityType<Disciple> type, final String id) {
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Disciple::checkSpawn);
        // Spawns only in biomes tagged spawns_<id> under the mod namespace, as creatures with
        // weight 1 in groups of exactly one.
        BiomeModifications.addSpawn(BiomeSelectors.tag(TagKey.create(Registries.BIOME, Mineversity.id("spawns_" + id))),
                MobCategory.CREATURE, type, 1, 1, 1);
    }
}
