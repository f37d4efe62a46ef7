/*
 * A bow whose settings, fixed at construction, change two steps of the vanilla shot. releaseUsing
 * can scale the draw time before the superclass computes power. createProjectile passes each Arrow
 * it produces to dress(), which can attach a hit effect and switch off gravity.
 */
package dev.anthony.mineversity.item;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A bow that dresses the arrows it shoots with an optional hit effect and
 * optional weightlessness, and can draw faster than a regular bow.
 */
public final class SpellBowItem extends BowItem {
    /**
     * A null effect or a hitDuration of zero or less disables the hit effect; dress() checks both.
     */
    private final Holder<MobEffect> hitEffect;
    private final int hitDuration;
    private final boolean fastDraw;
    private final boolean weightlessArrows;

    public SpellBowItem(Properties properties,
                        Holder<MobEffect> hitEffect,
                        int hitDuration,
                        boolean fastDraw,
                        boolean weightlessArrows) {
        super(properties);
        this.hitEffect = hitEffect;
        this.hitDuration = hitDuration;
        this.fastDraw = fastDraw;
        this.weightlessArrows = weightlessArrows;
    }

    /**
     * Doubles the ticks drawn, caps them at the full use duration, then converts back to the
     * remaining-time form the superclass expects. For example, after 10 ticks drawn it passes
     * total - 20, so the vanilla code sees 20 ticks of pull. The cap keeps the passed value at
     * zero or more.
     */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        if (!fastDraw) return super.releaseUsing(stack, level, shooter, timeLeft);
        // bonus pull: roughly twice as fast as a regular bow.
        int total = getUseDuration(stack, shooter);
        int drawn = total - timeLeft;
        int bonus = Math.min(total, drawn * 2);
        return super.releaseUsing(stack, level, shooter, total - bonus);
    }

    /**
     * Attach configured effects to {@code arrow}.
     */
    public void dress(Arrow arrow) {
        if (hitEffect != null && hitDuration > 0) {
            arrow.addEffect(new MobEffectInstance(hitEffect, hitDuration, 0));
        }
        if (weightlessArrows) {
            // arrows fly straight without dropping.
            arrow.setNoGravity(true);
        }
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter,
                                          ItemStack bowStack, ItemStack ammoStack,
                                          boolean vanillaArrow) {
        Projectile projectile = super.createProjectile(level, shooter, bowStack, ammoStack, vanillaArrow);
        // Only Arrow instances are dressed; any other projectile from the superclass is returned
        // unchanged.
        if (projectile instanceof Arrow arrow) {
            dress(arrow);
        }
        return projectile;
    }
}
