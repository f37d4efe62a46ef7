// Stand-in for Minecraft's TridentItem.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/**
 * Defines no throw or riptide on release, unlike Minecraft's TridentItem.
 */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.SPEAR; }
}
