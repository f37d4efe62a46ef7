package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;

/**
 * The mod's guide. Its pages come from {@link GuidePages}; using it opens the guide screen, which
 * the client opens itself when this item is used.
 */
public final class GuideBookItem extends Item {
    public GuideBookItem(Properties properties) {
        super(properties);
    }
}
