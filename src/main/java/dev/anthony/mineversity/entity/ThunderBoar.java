/*
 * Defines a cave boar that ignores players until hurt, then chases and gores its attacker. Its
 * attributes, goals and spawn rule shape that behaviour, and a successful melee hit adds static
 * and sparks. A separate static check, run per player, gives static to anyone near a boar that
 * currently has a target. Death loot comes from two independent rolls passed to the bestiary drop
 * helper.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.DeeperItems;
import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A charged boar of the Deeper Caves. Left alone it grazes; hurt, it charges its attacker, and
 * its gore and its crackling field leave players with static.
 */
public class ThunderBoar extends PathfinderMob {
    public ThunderBoar(EntityType<? extends ThunderBoar> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    /** Natural spawns only in the Deeper Caves, on solid ground. */
    public static boolean checkSpawn(EntityType<ThunderBoar> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only natural spawns are tied to the Deeper Caves; spawns for any other reason may happen
        // in any dimension but still need the solid block below.
        if (reason == EntitySpawnReason.NATURAL && level.getLevel().dimension() != DeeperCaves.LEVEL) return false;
        return level.getBlockState(pos.below()).isSolidRender();
    }

    /**
     * Once a second per player: standing within 6 blocks of a boar that is charging (has a target)
     * gives 60 ticks of static.
     */
    public static void tickPlayer(ServerPlayer player) {
        // Runs only on ticks that are multiples of 20. The 60-tick effect is therefore renewed
        // about every 20 ticks, so a player who stays close keeps static without a gap.
        if (player.tickCount % 20 != 0 || player.isSpectator()) return;
        // Any living boar with any target counts, even if it is chasing another entity, and the
        // box is the player's own bounding box grown by 6 blocks on each side.
        boolean charged = !player.level().getEntitiesOfClass(ThunderBoar.class,
                player.getBoundingBox().inflate(6.0), boar -> boar.isAlive() && boar.getTarget() != null).isEmpty();
        if (charged) player.addEffect(new MobEffectInstance(ModEffects.STATIC, 60, 0));
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Passing true keeps the boar chasing its target when it loses sight of it; 1.6 scales its
        // base speed while attacking.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.6, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // This is the only target goal, so the boar has a target only after something hurts it,
        // which also controls the static check above.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Static and sparks follow only a hit that the base attack reports as landed.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(ModEffects.STATIC, 100, 0), this);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, living.getX(), living.getY(0.5), living.getZ(),
                    12, 0.3, 0.4, 0.3, 0.1);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The rolls are independent: a horn drops 35% of the time and an essence 10%, so both drop
        // together about 3.5% of the time.
        if (this.random.nextFloat() < 0.35F) BestiaryDrops.drop(this, level, DeeperItems.THUNDER_BOAR_HORN, 1);
        if (this.random.nextFloat() < 0.1F) BestiaryDrops.drop(this, level, "lightning_essence", 1);
    }
}
