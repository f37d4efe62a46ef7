/*
 * Declares an item that adds no behavior beyond the base Item.
 */
package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;

public final class CorpseHandItem extends Item {
	public CorpseHandItem(Properties properties) {
		super(properties);
	}
}
