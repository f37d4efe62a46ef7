// Stand-in for Minecraft's ResultContainer: the one-slot container of a crafting result, with the recipe that made it.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ResultContainer extends SimpleContainer {
    private RecipeHolder<?> recipeUsed;

    public ResultContainer() {
        super(1);
    }

    public void setRecipeUsed(RecipeHolder<?> recipe) { this.recipeUsed = recipe; }
    public RecipeHolder<?> getRecipeUsed() { return recipeUsed; }
}
