/*
 * Contract for a gun item: its round capacity, and how many rounds a given stack currently has
 * loaded.
 */
package dev.anthony.mineversity.item;

import net.minecraft.world.item.ItemStack;

public interface GunItem {
    int capacity();

    int loaded(ItemStack stack);
}
