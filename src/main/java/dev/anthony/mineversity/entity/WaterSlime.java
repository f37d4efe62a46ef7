/*
 * Defines a slime variant that spawns on solid ground outside peaceful, mostly at night, uses its
 * own drip particle when one is registered, and gives a player it touches a short drown effect on
 * the server.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.particle.ContentParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class WaterSlime extends Slime {
    public WaterSlime(EntityType<? extends WaterSlime> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes();
    }

    public static boolean checkSpawn(
            EntityType<WaterSlime> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Peaceful difficulty blocks spawning outright, and so does a block below that does not
        // render as solid.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getBlockState(pos.below()).isSolidRender()) {
            return false;
        }

        boolean night = level.getLevel().isDarkOutside();
        // Dark hours always pass; otherwise nextInt(10) must roll 0, a 1 in 10 chance.
        return night || random.nextInt(10) == 0;
    }

    @Override
    protected ParticleOptions getParticleType() {
        // Falls back to the vanilla slime particle while the custom particle field is still null.
        return ContentParticles.WATER_SLIME_DROP != null
                ? ContentParticles.WATER_SLIME_DROP
                : ParticleTypes.ITEM_SLIME;
    }

    @Override
    public void playerTouch(Player player) {
        super.playerTouch(player);

        // Runs only on the server and only while hurtTime reads 10, its value right after the
        // player is hit, so each hit adds one 80-tick drown effect at amplifier 0 instead of one
        // per touching tick.
        if (!player.level().isClientSide() && player.hurtTime == 10) {
            player.addEffect(new MobEffectInstance(ModEffects.DROWN, 80, 0), this);
        }
    }
}
