package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A captured soul, dropped by the slain and offered at altars. It always shimmers. */
public final class SoulItem extends Item {
    public SoulItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
