// Stand-in for Minecraft's SmeltingRecipe: one input item cooks into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Item input;
    private final ItemStack result;
    private final float experience;

    public SmeltingRecipe(Item input, ItemStack result, float experience) {
        this.input = input;
        this.result = result;
        this.experience = experience;
    }

    public float experience() { return experience; }

    @Override public boolean matches(SingleRecipeInput in, Level level) { return in.item().is(input); }
    @Override public ItemStack assemble(SingleRecipeInput in) { return result.copy(); }
    @Override public RecipeSerializer<SmeltingRecipe> getSerializer() { return null; }
    @Override public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }
}
