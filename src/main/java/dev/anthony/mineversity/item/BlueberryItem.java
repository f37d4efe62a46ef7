package dev.anthony.mineversity.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** Blueberries: eaten as food, or planted as a blueberry bush. */
public final class BlueberryItem extends BlockItem {
    public BlueberryItem(Block bush, Properties properties) {
        super(bush, properties);
    }
}
