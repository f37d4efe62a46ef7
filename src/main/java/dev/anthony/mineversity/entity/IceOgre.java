/*
 * Ogre variant that scales incoming damage through ElementStrike, chills and knocks back what it
 * hits, and drops ice loot. Natural spawns also need darkness outside.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class IceOgre extends Ogre {

    public IceOgre(EntityType<? extends IceOgre> type, Level level) {
        super(type, level);
    }

    public static boolean checkNight(EntityType<IceOgre> type, ServerLevelAccessor level,
                                     EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // The darkness check applies only to natural spawns; other reasons go straight to the
        // standard monster rules.
        if (reason == EntitySpawnReason.NATURAL && !level.getLevel().isDarkOutside()) {
            return false;
        }
        return Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage passes through ElementStrike.adjust with this ogre's four multipliers before the
        // inherited handling.
        return super.hurtServer(level, source, ElementStrike.adjust(source, amount, 2.0F, 1.0F, 1.0F, 0.5F));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Only on a landed hit against a living target: ICY for 160 ticks at level one, then a
        // knockback of 0.9 away from the ogre.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(ModEffects.ICY, 160, 0), this);
            living.knockback(0.9, this.getX() - living.getX(), this.getZ() - living.getZ(),
                    level.damageSources().mobAttack(this), 0.4F);
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        BestiaryDrops.drop(this, level, "ice_essence", 1);
        // nextInt(3) gives zero to two snowballs; zero is skipped so no empty stack is spawned.
        int snow = this.random.nextInt(3);
        if (snow > 0) {
            this.spawnAtLocation(level, new ItemStack(Items.SNOWBALL, snow));
        }
    }
}
