/*
 * Defines a rare deep-underground slime that marks itself with heart particles and punishes
 * attackers. On the server it puffs two hearts every 15 ticks and eight on each accepted hit. When
 * a living entity hurts it, the attacker gets the LUST effect. Every other live hostile mob within
 * 12 blocks is then turned on that attacker.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.particle.ContentParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public class LoveSlime extends Slime {
    public LoveSlime(EntityType<? extends LoveSlime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
    }

    public static boolean checkSpawn(EntityType<LoveSlime> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // All four checks must pass: the normal monster rules, below y 48, no sky seen even
        // through water, and a 1 in 5 roll.
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random) && pos.getY() < 48 && !level.getLevel().canSeeSkyFromBelowWater(pos) && random.nextInt(5) == 0;
    }

    @Override
    protected ParticleOptions getParticleType() {
        // Falls back to the vanilla slime particle while the mod particle is still unregistered.
        return ContentParticles.LOVE_SLIME_HEART != null
            ? ContentParticles.LOVE_SLIME_HEART
            : ParticleTypes.ITEM_SLIME;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only on the server and only on ticks that are multiples of 15.
        if (!level().isClientSide() && (tickCount % 15 == 0) && level() instanceof ServerLevel server) hearts(server, 2);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean ok = super.hurtServer(level, source, damage);
        // Rejected damage gets no hearts, debuff or aggro.
        if (!ok) return false;
        hearts(level, 8);
        if (source.getEntity() instanceof LivingEntity attacker) {
            attacker.addEffect(new MobEffectInstance(ModEffects.LUST, 100, 0), this);
            AABB box = getBoundingBox().inflate(12.0D);
            // The box is the slime's own bounding box grown 12 blocks each way. The filter
            // excludes the slime itself, dead mobs and anything not marked as Enemy.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, box, nearby -> nearby != this && nearby.isAlive() && nearby instanceof Enemy)) mob.setTarget(attacker);
        }
        return true;
    }

    private void hearts(ServerLevel level, int count) {
        // Skips silently while the heart particle is unregistered.
        if (ContentParticles.LOVE_HEART == null) return;
        level.sendParticles(ContentParticles.LOVE_HEART, getX(), getY() + 0.4D, getZ(), count, 0.35D, 0.25D, 0.35D, 0.02D);
    }
}
