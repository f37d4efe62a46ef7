// Stand-in for Minecraft's ResultSlot: the output slot of a crafting grid; taking the result uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;

public class ResultSlot extends Slot {
    private final SimpleContainer craftSlots;

    public ResultSlot(Container container, int slot, int x, int y) {
        this(null, container, slot, x, y);
    }

    public ResultSlot(SimpleContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return false; }

    /** The recipe is awarded, then one of each grid stack is used up and its remainder left in its place. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        if (craftSlots != null && container instanceof ResultContainer result
                && result.getRecipeUsed() != null && result.getRecipeUsed().value() instanceof CraftingRecipe recipe) {
            if (player instanceof ServerPlayer serverPlayer) serverPlayer.triggerRecipeCrafted(result.getRecipeUsed(), craftSlots.getItems());
            // The grid is taken as square, so 4 slots give 2 by 2 and 9 give 3 by 3; the game
            // reads the crafting container's own width and height.
            int side = (int) Math.sqrt(craftSlots.getContainerSize());
            NonNullList<ItemStack> left = recipe.getRemainingItems(CraftingInput.of(side, side, craftSlots.getItems()));
            for (int i = 0; i < craftSlots.getContainerSize(); i++) {
                if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
                if (!left.get(i).isEmpty()) {
                    if (craftSlots.getItem(i).isEmpty()) craftSlots.setItem(i, left.get(i));
                    else if (!player.getInventory().add(left.get(i))) player.drop(left.get(i), false);
                }
            }
        }
        super.onTake(player, stack);
    }
}
