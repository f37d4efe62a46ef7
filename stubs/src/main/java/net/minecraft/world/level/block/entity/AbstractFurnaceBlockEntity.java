// Stand-in for Minecraft's AbstractFurnaceBlockEntity: a furnace with input, fuel and result slots that cooks smelting recipes.
package net.minecraft.world.level.block.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    /**
     * Every recipe takes 200 ticks here; Minecraft reads the cook time from each recipe.
     */
    private static final int COOK_TIME = 200;
    /**
     * Smelting recipes for every subclass; Minecraft's blast furnace and smoker use their own
     * recipe types.
     */
    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> RECIPES = RecipeManager.createCheck(RecipeType.SMELTING);
    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    /**
     * The burn and cook timers are not saved or loaded, unlike Minecraft's furnace.
     */
    private int litTimeRemaining;
    private int litTotalTime;
    private int cookingTimer;
    private int cookingTotalTime = COOK_TIME;

    public AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0); // the slots are this class's own items
    }

    @Override protected NonNullList<ItemStack> getItems() { return items; }

    @Override public int getContainerSize() { return items.size(); }

    /** The result slot takes nothing; the fuel slot takes fuel or an empty bucket. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 2) return false;
        return slot != 1 || level.fuelValues().isFuel(stack) || stack.is(Items.BUCKET) && !items.get(1).is(Items.BUCKET);
    }

    protected int getBurnDuration(ServerLevel level, ItemStack fuel) {
        return level.fuelValues().burnDuration(fuel);
    }

    private boolean isLit() { return litTimeRemaining > 0; }

    /** Burns fuel while there is something to cook, and cooks the input into the result slot. */
    public static void serverTick(ServerLevel level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        if (furnace.isLit()) furnace.litTimeRemaining--;
        ItemStack input = furnace.items.get(0), fuel = furnace.items.get(1);
        if (furnace.isLit() || !fuel.isEmpty() && !input.isEmpty()) {
            Optional<RecipeHolder<SmeltingRecipe>> recipe = input.isEmpty() ? Optional.empty()
                    : RECIPES.getRecipeFor(new SingleRecipeInput(input), level);
            ItemStack result = recipe.map(r -> r.value().assemble(new SingleRecipeInput(input))).orElse(ItemStack.EMPTY);
            boolean canBurn = !result.isEmpty() && furnace.fits(result);
            if (!furnace.isLit() && canBurn) {
                furnace.litTimeRemaining = furnace.litTotalTime = furnace.getBurnDuration(level, fuel);
                if (furnace.isLit()) {
                    Item remainder = fuel.getItem().getCraftingRemainder();
                    fuel.shrink(1);
                    if (fuel.isEmpty()) furnace.items.set(1, remainder == null ? ItemStack.EMPTY : new ItemStack(remainder));
                }
            }
            if (furnace.isLit() && canBurn) {
                if (++furnace.cookingTimer >= furnace.cookingTotalTime) {
                    furnace.cookingTimer = 0;
                    ItemStack output = furnace.items.get(2);
                    if (output.isEmpty()) furnace.items.set(2, result);
                    else output.grow(result.getCount());
                    // Minecraft also fills a bucket in the fuel slot when a wet sponge cooks and
                    // counts the recipe toward experience; this stub does neither.
                    input.shrink(1);
                }
            } else {
                furnace.cookingTimer = 0;
            }
        } else if (furnace.cookingTimer > 0) {
            furnace.cookingTimer = Math.max(0, furnace.cookingTimer - 2);
        }
        if (wasLit != furnace.isLit()) level.setBlock(pos, state.setValue(FurnaceBlock.LIT, furnace.isLit()), Block.UPDATE_ALL);
        furnace.setChanged();
    }

    private boolean fits(ItemStack result) {
        ItemStack output = items.get(2);
        return output.isEmpty() || ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize();
    }
}
