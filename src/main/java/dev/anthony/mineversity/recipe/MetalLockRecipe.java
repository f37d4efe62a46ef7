package dev.anthony.mineversity.recipe;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.KeyItem;
import dev.anthony.mineversity.item.MetalLockItem;
import dev.anthony.mineversity.item.ModItems;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Four steel ingots around a {@link KeyItem} in a 3x3 assemble a {@link MetalLockItem} bound to the
 * key's next lock. The matched key is returned (count 1) as a copy carrying the new lock id.
 *
 * <pre>
 *   . s .
 *   s K s        s = mineversity:steel_ingot, K = any KeyItem
 *   . s .
 * </pre>
 */
public final class MetalLockRecipe extends CustomRecipe {
    /**
     * Single shared instance; the unit codecs write no data, so decoding always yields this same
     * object.
     */
    public static final MetalLockRecipe INSTANCE = new MetalLockRecipe();
    public static final RecipeSerializer<MetalLockRecipe> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    private MetalLockRecipe() {
    }

    /** Registers the serializer. */
    public static void register() {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Mineversity.id("metal_lock"), SERIALIZER);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return keySlot(input) >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        int slot = keySlot(input);
        if (slot < 0) return ItemStack.EMPTY;
        UUID id = KeyItem.nextLockId(input.getItem(slot));
        return MetalLockItem.create(id);
    }

    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        int slot = keySlot(input);
        // No match gives all-empty remainders, so nothing is handed back.
        if (slot < 0) return out;
        ItemStack key = input.getItem(slot);
        // Recomputed from the same key stack. Lock and key only agree if nextLockId returns the
        // same id here as in assemble.
        UUID id = KeyItem.nextLockId(key);
        ItemStack copy = key.copy();
        // Exactly one key is given back, whatever the count of the stack in the slot.
        copy.setCount(1);
        KeyItem.addLock(copy, id);
        out.set(slot, copy);
        return out;
    }

    @Override
    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return SERIALIZER;
    }

    /** Index of the {@link KeyItem} when the grid is exactly the lock pattern, else {@code -1}. */
    private static int keySlot(CraftingInput input) {
        // Anything other than a full 3x3 input with exactly five filled slots is rejected before
        // any slot is read.
        if (input.width() != 3 || input.height() != 3 || input.ingredientCount() != 5) return -1;
        ItemStack steel = new ItemStack(ModItems.BY_ID.get("steel_ingot"));
        int key = -1;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = input.getItem(i);
            // Slots are row-major, so 1, 3, 5 and 7 are the edge middles around centre slot 4.
            boolean arm = i == 1 || i == 3 || i == 5 || i == 7;
            if (arm) {
                if (!stack.is(steel.getItem())) return -1;
            } else if (i == 4) {
                if (!(stack.getItem() instanceof KeyItem)) return -1;
                key = i;
            } else if (!stack.isEmpty()) return -1;
        }
        return key;
    }
}
