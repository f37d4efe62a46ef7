/*
 * Registers one cherry shrimp bucket per colour and keeps them in ITEMS for lookup. The variant
 * number is the colour's position in COLORS, from red at 0 to rainbow at 12. An item that already
 * has the id is reused rather than registered again.
 */
package dev.anthony.mineversity.item;

import net.minecraft.world.item.Item;

public final class ShrimpBuckets {
    public static final String[] COLORS = {
            "red", "orange", "yellow", "green", "light_blue",
            "blue", "purple", "white", "zebra", "blue_zebra", "gold", "black", "rainbow"
    };
    private static final Item[] ITEMS = new Item[COLORS.length];

    private ShrimpBuckets() {
    }

    public static void register() {
        for (int variant = 0; variant < COLORS.length; variant++) {
            // The loop variable is copied because the lambda below needs an effectively final
            // value.
            int index = variant;
            if (ModItems.BY_ID.containsKey("shrimp_bucket_" + COLORS[index])) {
                ITEMS[index] = ModItems.BY_ID.get("shrimp_bucket_" + COLORS[index]);
            } else {
                ITEMS[index] = ModItems.register(
                        "shrimp_bucket_" + COLORS[index],
                        properties -> new ShrimpBucketItem(index, properties),
                        new Item.Properties()
                );
            }
        }
    }

    public static Item bucket(int variant) {
        // The index wraps around the 13 entries, so variant 13 gives red and -1 gives rainbow.
        // Slots are null until register has run.
        return ITEMS[Math.floorMod(variant, ITEMS.length)];
    }
}
