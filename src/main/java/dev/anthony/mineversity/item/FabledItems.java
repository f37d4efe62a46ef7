/*
 * Registers the item forms of the Fabled wood blocks in one fixed order. Each plain block gets a
 * BlockItem registered under the block's own registry path, so the blocks must already be
 * registered when `register` runs. The two sign kinds are registered by hand, because each item
 * places a standing block and a wall block and stacks to 16.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.FabledWood;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;

/** The Fabled wood set's items; the blocks live in {@link FabledWood}. */
public final class FabledItems {
    private FabledItems() {}

    /**
     * The order here sets the order the items are added to the registry.
     */
    public static void register() {
        block(FabledWood.DIRT);
        block(FabledWood.GRASS);
        block(FabledWood.SAPLING);
        block(FabledWood.SHORT_GRASS);
        block(FabledWood.TALL_GRASS);
        block(FabledWood.LOG);
        block(FabledWood.STRIPPED_LOG);
        block(FabledWood.PLANKS);
        block(FabledWood.LEAVES);
        block(FabledWood.STAIRS);
        block(FabledWood.SLAB);
        block(FabledWood.FENCE);
        block(FabledWood.FENCE_GATE);
        block(FabledWood.DOOR);
        block(FabledWood.TRAPDOOR);
        block(FabledWood.PRESSURE_PLATE);
        block(FabledWood.BUTTON);
        // The item places the standing sign or the wall sign depending on the face it is used on.
        ModItems.register("fabled_sign",
                p -> new SignItem(FabledWood.SIGN, FabledWood.WALL_SIGN, p),
                new Item.Properties().stacksTo(16));
        ModItems.register("fabled_hanging_sign",
                p -> new HangingSignItem(FabledWood.HANGING_SIGN, FabledWood.WALL_HANGING_SIGN, p),
                new Item.Properties().stacksTo(16));
    }

    private static void block(Block block) {
        // Takes only the path of the block's id, so the item's id path is the same as the block's.
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        ModItems.register(path, p -> new BlockItem(block, p), new Item.Properties());
    }
}
