// Stand-in for Minecraft's Consumable component: how long using the item takes, its animation and on-use effects.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Consumable, this stub keeps no consume sound and no particle setting; only
 * the time, the animation and the effects are stored.
 */
public record Consumable(float consumeSeconds, ItemUseAnimation animation, List<ConsumeEffect> onConsumeEffects) {
    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Runs the on-use effects for the entity that finished using the stack. */
    public void applyEffects(Level level, ItemStack stack, LivingEntity entity) {
        for (ConsumeEffect effect : onConsumeEffects) {
            effect.apply(level, stack, entity);
        }
    }

    public static final class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) { this.consumeSeconds = seconds; return this; }
        public Builder animation(ItemUseAnimation animation) { this.animation = animation; return this; }
        public Builder onConsume(ConsumeEffect effect) { effects.add(effect); return this; }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, List.copyOf(effects));
        }
    }
}
