/*
 * A slime that applies a 100-tick black plague effect through one server-only helper, which runs
 * after a landed melee hit, after a touch by a player still in hurt time, and after damage caused
 * by a player. It also prefers its own particle when one is registered, and drops one of two mod
 * items on death.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.particle.ContentParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A slime that gives the black plague to whatever it hits, to players touching it while
 * hurt, and to players that damage it.
 */
public class DirtySlime extends Slime {

    public DirtySlime(EntityType<? extends DirtySlime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
    }

    // Spawns outside peaceful in dark spots (light 7 or less) on a solid block.
    public static boolean checkSpawn(EntityType<DirtySlime> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Unlike the dinosaur check, the spawn reason is not consulted, so every spawn must pass
        // these three tests.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && level.getLevel().getMaxLocalRawBrightness(pos) <= 7
                && level.getBlockState(pos.below()).isSolidRender();
    }

    @Override
    protected ParticleOptions getParticleType() {
        // Falls back to the vanilla slime particle while the custom particle field is still null.
        return ContentParticles.DIRTY_SLIME_GLOB != null ? ContentParticles.DIRTY_SLIME_GLOB
                : ParticleTypes.ITEM_SLIME;
    }

    private void plague(LivingEntity living) {
        if (!living.level().isClientSide()) {
            // 100 ticks is five seconds at 20 ticks per second; amplifier 0 is level I, with this
            // slime recorded as the source.
            living.addEffect(new MobEffectInstance(ModEffects.BLACK_PLAGUE, 100, 0), this);
        }
    }

    @Override
    public void playerTouch(Player player) {
        // The parent runs first, so damage dealt by this touch can already have set the player's
        // hurtTime.
        super.playerTouch(player);
        if (!player.level().isClientSide() && player.hurtTime > 0) plague(player);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit && target instanceof LivingEntity living) {
            plague(living);
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // getEntity is the causing entity, so a projectile fired by a player also passes this
        // check.
        if (hurt && source.getEntity() instanceof Player player) plague(player);
        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // An even coin flip picks the item; the counts range 0 to 2 for essence and 0 to 1 for
        // plastic.
        if (random.nextBoolean()) {
            BestiaryDrops.drop(this, level, "disease_essence", random.nextInt(3));
        } else {
            BestiaryDrops.drop(this, level, "plastic", random.nextInt(2));
        }
    }
}
