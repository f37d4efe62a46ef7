// Stand-in for Minecraft's Consumables: the vanilla consumables the mod reuses.
package net.minecraft.world.item.component;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;

public final class Consumables {
    public static final Consumable ROTTEN_FLESH = Consumable.builder()
            .onConsume(new ApplyStatusEffectsConsumeEffect(new MobEffectInstance(MobEffects.HUNGER, 600, 0), 0.8F))
            .build();

    private Consumables() {
    }
}
