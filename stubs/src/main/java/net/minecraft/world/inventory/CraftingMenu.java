// Stand-in for Minecraft's CraftingMenu: a result slot, a 3x3 grid and the player's inventory; the result follows the grid.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9) {
        @Override
        public void setChanged() { slotsChanged(this); }
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
    }

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public Slot getResultSlot() { return slots.get(0); }

    protected Player owner() { return player; }

    /** On the server, the result becomes what the first matching crafting recipe makes of the grid. */
    @Override
    public void slotsChanged(Container container) {
        access.execute((level, pos) -> {
            if (!(level instanceof ServerLevel serverLevel)) return;
            CraftingInput input = CraftingInput.of(3, 3, craftSlots.getItems());
            RecipeHolder<CraftingRecipe> recipe = serverLevel.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
            // Ignores the limitedCrafting rule and the player's recipe book, which Minecraft
            // checks before giving a result.
            resultSlots.setRecipeUsed(recipe);
            resultSlots.setItem(0, recipe == null ? ItemStack.EMPTY : recipe.value().assemble(input));
        });
    }

    /**
     * Always true; Minecraft's closes when the player moves out of reach or the crafting table is
     * gone.
     */
    @Override
    public boolean stillValid(Player player) { return true; }

    /** The result goes into the inventory (and is taken), the grid into the inventory, the inventory into the grid. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Inventory stacks the grid can't take stay put; Minecraft's then moves them between main
        // inventory and hotbar.
        boolean done = index < 10 ? moveItemStackTo(stack, 10, slots.size(), index == 0)
                : moveItemStackTo(stack, 1, 10, false);
        if (!done) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, moved);
        return moved;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, craftSlots));
    }
}
