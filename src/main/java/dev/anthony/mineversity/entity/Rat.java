/*
 * Defines a small, skittish mob with 4 health and 0.3 speed that runs from players. Its goals rank
 * floating first, then panic, fleeing players, strolling and looking around. The spawn rule,
 * plague strike and disease drop all branch on dirty(), which compares the entity's own type. Any
 * Rat whose type is not the dirty one behaves as the plain rat.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A skittish rat that flees players. One class backs two types: the dirty rat (RAT_DIRTY)
 * can pass the plague to whoever strikes it and drops disease essence.
 */
public class Rat extends PathfinderMob {
    public Rat(EntityType<? extends Rat> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /** Solid ground below; natural spawns also need some light, like other surface creatures. */
    public static boolean checkSpawn(EntityType<Rat> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Needs a solid block below for every reason. Only NATURAL spawns also need brightness
        // above 8, so a natural spawn at level 8 fails and one at 9 passes.
        return level.getBlockState(pos.below()).isSolidRender()
                && (reason != EntitySpawnReason.NATURAL || level.getLevel().getMaxLocalRawBrightness(pos) > 8);
    }

    /** Whether this rat is of the dirty type. */
    public boolean dirty() {
        // This is an identity comparison against one registered type, so a Rat of any other type
        // counts as clean.
        return this.getType() == ModEntities.RAT_DIRTY;
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority. Players within 6 blocks trigger the avoid goal,
        // which moves at 1.0 when the player is far and sprints at 1.4 when close, while panic
        // after a hit moves at 1.5.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.5));
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 6.0F, 1.0, 1.4));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Calling super first means the plague roll happens only when damage was actually applied.
        // Because the check uses the direct entity, an arrow or other projectile is not a
        // LivingEntity and never infects. The 600 ticks are 30 seconds at amplifier 0.
        boolean hurt = super.hurtServer(level, source, amount);
        // Striking a dirty rat by hand gives the striker a one-in-five chance of the plague.
        if (hurt && dirty() && source.getDirectEntity() instanceof LivingEntity attacker
                && this.random.nextInt(5) == 0) {
            attacker.addEffect(new MobEffectInstance(ModEffects.BLACK_PLAGUE, 600, 0), this);
        }
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Every rat drops meat through the shared helper. Only dirty rats get the 10% roll for
        // disease essence.
        BestiaryDrops.meat(this, level, source, "raw_rat", "cooked_rat", 0, 1);
        if (dirty() && this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, "disease_essence", 1);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // All three sounds are borrowed from the silverfish.
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }
}
