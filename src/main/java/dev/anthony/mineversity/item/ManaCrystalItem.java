package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A crystal of condensed mana, traded as a currency of magic. It always shimmers. */
public final class ManaCrystalItem extends Item {
    public ManaCrystalItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
