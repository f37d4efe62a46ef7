package dev.anthony.mineversity.item;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MaceItem;

/**
 * The Sun-Mace. A {@link MaceItem} that, against anything in the {@code undead} entity tag, swings at
 * 1.5× damage.
 */
public final class SunMaceItem extends MaceItem {

    public SunMaceItem(Properties properties) {
        super(properties);
    }

    @Override
    public float getAttackDamageBonus(Entity target, float baseAttackDamage, DamageSource damageSource) {
        float bonus = super.getAttackDamageBonus(target, baseAttackDamage, damageSource); // keeps the mace's own bonus
        if (target instanceof LivingEntity living
                && living.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
            // With base 6 and bonus 4 this returns 4 + 0.5 × 10 = 9, so the swing deals 15, which
            // is 1.5 × 10.
            return bonus + 0.5f * (baseAttackDamage + bonus); // 1.5× against undead
        }
        return bonus;
    }
}
