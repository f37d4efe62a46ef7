package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;

/** Magical dust: it stands in for lapis in the enchanting table and pays for pure-magic enchanting. */
public final class ManaDustItem extends Item {
    public ManaDustItem(Properties properties) {
        super(properties);
    }
}
