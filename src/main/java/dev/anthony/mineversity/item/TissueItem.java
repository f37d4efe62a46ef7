/*
 * Clears nausea and the mod's disease effect from a player who has either, puffs sneeze particles,
 * and uses up one tissue.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.DiseaseEffect;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A tissue: blowing your nose on it clears disease and nausea, and uses it up. */
public final class TissueItem extends Item {
    public TissueItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The disease check is skipped while that effect is unregistered.
        boolean sick = player.hasEffect(MobEffects.NAUSEA)
                || DiseaseEffect.DISEASE != null && player.hasEffect(DiseaseEffect.DISEASE);
        // A healthy player gets PASS and keeps the tissue.
        if (!sick) return InteractionResult.PASS;
        if (level instanceof ServerLevel server) {
            player.removeEffect(MobEffects.NAUSEA);
            if (DiseaseEffect.DISEASE != null) player.removeEffect(DiseaseEffect.DISEASE);
            // Six particles at eye height, spread 0.2 sideways and 0.1 up and down, at speed 0.02.
            server.sendParticles(ParticleTypes.SNEEZE, player.getX(), player.getEyeY(), player.getZ(), 6, 0.2, 0.1, 0.2, 0.02);
        }
        ItemStack stack = player.getItemInHand(hand);
        // Consumed on both sides, outside the server check.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
