// Stand-in for Minecraft's ChargedProjectiles component: what a crossbow has loaded.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStackTemplate;

public record ChargedProjectiles(List<ItemStackTemplate> items) {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    public static ChargedProjectiles of(ItemStackTemplate item) {
        return new ChargedProjectiles(List.of(item));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
