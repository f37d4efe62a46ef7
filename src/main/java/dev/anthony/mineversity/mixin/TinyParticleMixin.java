/*
 * Stops Tiny from ever showing particles when it is given by command. Each giveEffect call inside
 * the listed command lambdas is redirected to quietTiny. That method changes only the particle
 * flag and then reaches the real private static giveEffect through an invoker. Source, targets,
 * duration and amplifier pass through unchanged, and the command's return value is kept.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.effect.ModEffects;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.server.commands.EffectCommands;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Forces the show-particles flag off for Tiny whenever it is applied through
 * {@code /effect give}.
 */
@Mixin(EffectCommands.class)
public abstract class TinyParticleMixin {

    @Invoker("giveEffect")
    private static int mineversity$give(CommandSourceStack source, Collection<? extends Entity> targets,
            Holder<MobEffect> effect, Integer seconds, int amplifier, boolean showParticles) {
        // Mixin replaces this body with a call to the target method, so the throw is reached only
        // if the invoker was never applied.
        throw new AssertionError();
    }

    @Redirect(
            method = {"lambda$register$8", "lambda$register$7", "lambda$register$5",
                    "lambda$register$4", "lambda$register$3"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/commands/EffectCommands;giveEffect(Lnet/minecraft/commands/CommandSourceStack;Ljava/util/Collection;Lnet/minecraft/core/Holder;Ljava/lang/Integer;IZ)I")
    )
    private static int mineversity$quietTiny(final CommandSourceStack source,
            final Collection<? extends Entity> targets, final Holder<MobEffect> effect, final Integer seconds,
            final int amplifier, final boolean showParticles) {
        // Any other effect keeps the particle flag that the command chose.
        boolean particles = ModEffects.TINY.equals(effect) ? false : showParticles;
        return mineversity$give(source, targets, effect, seconds, amplifier, particles);
    }

}
