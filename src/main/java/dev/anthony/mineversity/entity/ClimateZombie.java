/*
 * Zombie whose behaviour depends on its registered entity type. The jungle variant takes double
 * fire damage, roots the targets it hits and drops vines and glow berries; any other type sheds
 * snowflake particles on the client and applies Icy to its targets.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Shared combat behaviour for icy and jungle zombie variants. */
public final class ClimateZombie extends Zombie {
    public ClimateZombie(EntityType<? extends ClimateZombie> type, Level level) {
        super(type, level);
    }

    public boolean jungle() {
        return getType() == ModEntities.JUNGLE_ZOMBIE;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only on the client, every third tick, for non-jungle zombies.
        if (level().isClientSide() && !jungle() && tickCount % 3 == 0) {
            level().addParticle(ParticleTypes.SNOWFLAKE, getX(), getY() + 1.1, getZ(),
                    0.0, 0.02, 0.0);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The effect lasts 100 ticks at level 0 and is applied only when the base attack lands.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(
                    jungle() ? ModEffects.ROOTED : ModEffects.ICY, 100, 0));
        }
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (jungle() && source.is(DamageTypeTags.IS_FIRE)) {
            amount *= 2.0F;
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (!jungle()) {
            return;
        }
        // Drops 0 to 2 vines, so none a third of the time; glow berries drop with a one-in-three
        // chance.
        int vines = random.nextInt(3);
        if (vines > 0) {
            spawnAtLocation(level, new ItemStack(Items.VINE, vines));
        }
        if (random.nextInt(3) == 0) {
            spawnAtLocation(level, new ItemStack(Items.GLOW_BERRIES));
        }
    }
}
