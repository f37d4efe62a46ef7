package dev.anthony.mineversity.recipe;

import com.mojang.serialization.MapCodec;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Gold nugget (1) and a diamond nugget (1) anywhere in the grid craft a ring: Swift, Power or Luck
 * ({@link ModItems#SWIFT_RING}, {@link ModItems#POWER_RING}, {@link ModItems#LUCK_RING}),
 * chosen from the positions of the two items.
 */
public final class RingRecipe extends CustomRecipe {
    public static final RingRecipe INSTANCE = new RingRecipe();
    public static final RecipeSerializer<RingRecipe> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    private RingRecipe() {
    }

    /** Registers the serializer. */
    public static void register() {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Mineversity.id("ring"), SERIALIZER);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return counts(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        if (!counts(input)) return ItemStack.EMPTY;
        // Deterministic pick from the occupied slot positions.
        Item[] rings = {ModItems.LUCK_RING, ModItems.POWER_RING, ModItems.SWIFT_RING};
        // Only occupied slot indices feed the hash, so swapping gold and diamond gives the same
        // ring. Example: gold in slot 0, diamond in slot 4 gives 1*31+1=32, then 32*31+5=997, and
        // 997 mod 3 = 1, which is POWER_RING.
        int salt = 1;
        for (int i = 0; i < input.size(); i++) {
            if (!input.getItem(i).isEmpty()) salt = salt * 31 + i + 1;
        }
        // floorMod keeps the index in 0..2 even if salt were negative.
        int pick = Math.floorMod(salt, rings.length);
        // An unregistered ring yields no output instead of a stack of a null item.
        if (rings[pick] == null) return ItemStack.EMPTY;
        return new ItemStack(rings[pick]);
    }

    @Override
    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return SERIALIZER;
    }

    /** True when the grid holds exactly one gold nugget (vanilla) and one diamond nugget. */
    private static boolean counts(CraftingInput input) {
        // The two-ingredient check runs first. The loop below then rejects any third kind of item.
        if (input.ingredientCount() != 2) return false;
        int gold = 0, diamond = 0;
        Item nugget = ModItems.BY_ID.get("diamond_nugget");
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.is(Items.GOLD_NUGGET)) gold++;
            else if (nugget != null && s.is(nugget)) diamond++;
            else return false;
        }
        return gold == 1 && diamond == 1;
    }
}
