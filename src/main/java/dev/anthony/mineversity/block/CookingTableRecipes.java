package dev.anthony.mineversity.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** input→output couplings for the Cooking Table's secondary slots. */
public final class CookingTableRecipes {
    /** one coupling: input item → output item with a fixed count. id strings ("minecraft:…" /
     * "mineversity:…"). add rows below to populate the table. */
    private static final Entry[] ALL = {
            new Entry("mineversity:tomato", "mineversity:salsa", 1),
            new Entry("minecraft:sugar", "mineversity:sugar_cubes", 1),
            new Entry("mineversity:beans", "mineversity:bean_dip", 1),
    };

    private CookingTableRecipes() {
    }

    /** all couplings whose input matches {@code stack} (any count). empty when it's empty. */
    public static List<Entry> matching(ItemStack stack) {
        List<Entry> found = new ArrayList<>();
        if (stack.isEmpty()) return found;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return found;
        // ids are compared as full "namespace:path" strings, so table inputs must include the
        // namespace.
        String key = id.toString();
        for (Entry entry : ALL) {
            if (entry.inputId.equals(key)) found.add(entry);
        }
        return found;
    }

    public static final class Entry {
        private final String inputId;
        private final String outputId;
        private final int count;

        private Entry(String inputId, String outputId, int count) {
            this.inputId = inputId;
            this.outputId = outputId;
            this.count = count;
        }

        /** the output stack; EMPTY if the output id doesn't resolve. */
        public ItemStack result() {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(outputId));
            // an unknown id resolves to air, so air is treated as no result.
            if (item == null || item == Items.AIR) return ItemStack.EMPTY;
            return new ItemStack(item, count);
        }
    }
}
