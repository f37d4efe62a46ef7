/*
 * Applies a fixed status effect to the player who uses it, spends one crystal outside creative
 * mode and plays a hit sound, all decided on the server.
 */
package dev.anthony.mineversity.item;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Right-clicking a crystal grants its status effect for the crystal's duration
 * and consumes one from the stack (unless in creative mode).
 */
public final class CrystalItem extends Item {
    private final Holder<MobEffect> effect;
    /**
     * Effect length in ticks, passed straight to the effect instance, so 200 gives ten seconds.
     */
    private final int duration;

    public CrystalItem(Holder<MobEffect> effect, int duration, Properties properties) {
        super(properties);
        this.effect = effect;
        this.duration = duration;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success, so the effect, the consumption and the sound each
        // happen once, on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Amplifier 0 means the effect's first level.
        player.addEffect(new MobEffectInstance(this.effect, this.duration, 0));
        // The instabuild ability is set in creative mode, so those players keep the crystal.
        if (!player.getAbilities().instabuild) {
            player.getItemInHand(hand).consume(1, player);
        }
        ((ServerLevel) level).playSound(null, player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8F, 1.4F);
        return InteractionResult.SUCCESS;
    }
}
