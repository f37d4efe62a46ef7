/*
 * Registers three block items and the blood-water bucket, and gives the bucket a dispenser
 * behavior. The block items and the bucket need their blocks and fluid to exist already, so this
 * must run after those registries. The bucket field stays null until register() has run. A
 * dispenser pours the bucket into the block in front of it and keeps an empty bucket; if that
 * fails, the default behavior takes over.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.block.SkyGrassAndBloodBlocks;
import dev.anthony.mineversity.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DispensibleContainerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;

/**
 * Block-items, the blood-water bucket, and its dispenser behavior.
 */
public final class SkyGrassAndBloodItems {

    /** Registered in {@link #register()}. */
    public static Item BLOOD_BUCKET;

    private SkyGrassAndBloodItems() {
    }

    public static void register() {
        ModItems.register("skystone_grass_block",
                p -> new BlockItem(SkyGrassAndBloodBlocks.SKYSTONE_GRASS_BLOCK, p), new Item.Properties());
        ModItems.register("cloud_grass_block",
                p -> new BlockItem(SkyGrassAndBloodBlocks.CLOUD_GRASS_BLOCK, p), new Item.Properties());
        ModItems.register("crimson_obsidian",
                p -> new BlockItem(SkyGrassAndBloodBlocks.CRIMSON_OBSIDIAN, p), new Item.Properties());

        // Stacks to 1 like vanilla buckets. The craft remainder hands back an empty bucket when
        // the full one is used in a recipe.
        BLOOD_BUCKET = ModItems.register("blood_water_bucket",
                p -> new BucketItem(ModFluids.BLOOD, p),
                new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET));

        // dispensers empty the bucket into the block in front and keep the empty bucket
        DispenserBlock.registerBehavior(BLOOD_BUCKET,
                new DefaultDispenseItemBehavior() {
                    // A separate default behavior, used for any case where pouring isn't possible.
                    private final DefaultDispenseItemBehavior fallback =
                            new DefaultDispenseItemBehavior();

                    @Override
                    public ItemStack execute(BlockSource source, ItemStack stack) {
                        // A guard for any item that isn't a fluid container. It falls back to the
                        // default behavior.
                        if (!(stack.getItem() instanceof DispensibleContainerItem bucket)) {
                            return fallback.dispense(source, stack);
                        }
                        Direction facing = source.state().getValue(DispenserBlock.FACING);
                        BlockPos target = source.pos().relative(facing);
                        ServerLevel level = source.level();
                        // Pours into the block directly in front of the dispenser's facing, with
                        // no player involved.
                        if (bucket.emptyContents(null, level, target, null)) {
                            bucket.checkExtraContent(null, level, stack, target);
                            // After a successful pour, one blood bucket is used up and an empty
                            // bucket is left in its place.
                            return consumeWithRemainder(source, stack,
                                    new ItemStack(Items.BUCKET));
                        }
                        // When the fluid can't be placed, the full bucket is dispensed the default
                        // way instead.
                        return fallback.dispense(source, stack);
                    }
                });
    }
}
