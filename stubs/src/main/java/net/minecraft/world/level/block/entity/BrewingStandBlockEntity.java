// Stand-in for Minecraft's BrewingStandBlockEntity: a brewing stand with five slots (three bottles, ingredient, fuel).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private int brewTime;
    private int fuel;

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.BREWING_STAND, pos, state, 5);
    }

    /** Each tick: blaze powder refuels, a brew of an ingredient over potions takes 400 ticks and one fuel. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        NonNullList<ItemStack> items = stand.getItems();
        if (stand.fuel <= 0 && items.get(4).is(Items.BLAZE_POWDER)) {
            stand.fuel = 20;
            items.get(4).shrink(1);
        }
        boolean brewable = !items.get(3).isEmpty() && (items.get(0).is(Items.POTION) || items.get(1).is(Items.POTION) || items.get(2).is(Items.POTION));
        if (stand.brewTime > 0) {
            if (--stand.brewTime == 0 && brewable) doBrew(level, pos, items);
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = 400;
        }
    }

    /** The ingredient is used up (the stand-in knows no potion mixes, so the potions stay as they are). */
    private static void doBrew(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        items.get(3).shrink(1);
    }
}
