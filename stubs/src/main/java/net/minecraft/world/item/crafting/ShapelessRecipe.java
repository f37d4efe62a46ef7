// Stand-in for Minecraft's ShapelessRecipe: its listed items, in any slots of the grid and nothing else, make a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.listOf().fieldOf("ingredients").forGetter(r -> r.ingredients),
            ItemStack.OPTIONAL_CODEC.fieldOf("result").forGetter(r -> r.result)
    ).apply(i, ShapelessRecipe::new));

    private final List<String> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<String> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    /** Each filled grid slot takes one listed item of its own, and every listed item is taken. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<String> left = new ArrayList<>(ingredients);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (!stack.isEmpty() && !left.remove(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) return false;
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }
    @Override public RecipeSerializer<ShapelessRecipe> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
}
