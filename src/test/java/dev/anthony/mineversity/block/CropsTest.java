/*
 * Grows the mod's crops with bone meal and random ticks, then checks what they give. The blueberry
 * bush is expected to pass on use while unripe, to reach age 3 and, when picked, to drop one or
 * two berries and fall back to age 1. The tomato crop is expected to be the block that tomato
 * seeds place, to reach age 7 and, when broken, to drop exactly one tomato and one seed. The
 * dropped helper sums the item counts of live item entities around a block.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModContent;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.Test;

class CropsTest {
    @Test
    void blueberryBushRipensAndIsPickedBackToAgeOne() {
        ServerPlayer picker = TestServer.player("BerryPicker");
        ServerLevel level = picker.level();
        BlockPos pos = new BlockPos(15700, 100, 0);
        level.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, ModBlocks.BLUEBERRY_BUSH.defaultBlockState(), Block.UPDATE_ALL);

        // The hit result is passed as null; the unripe bush is expected to pass the use on rather
        // than handle it.
        assertEquals(InteractionResult.PASS, bush().useWithoutItem(level.getBlockState(pos), level, pos, picker, null));
        assertTrue(BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, pos));
        // One bone meal leaves the bush at age 1.
        assertEquals(1, level.getBlockState(pos).getValue(BlueberryBushBlock.AGE));
        // Growth on a random tick depends on the level's random source, so the loop gives 200
        // tries to reach the top age 3 rather than an exact number.
        for (int i = 0; i < 200; i++) level.getBlockState(pos).randomTick(level, pos, level.getRandom());
        assertEquals(3, level.getBlockState(pos).getValue(BlueberryBushBlock.AGE));

        // Picking a ripe bush is expected to succeed and to reset the bush to age 1, not 0.
        assertEquals(InteractionResult.SUCCESS, bush().useWithoutItem(level.getBlockState(pos), level, pos, picker, null));
        assertEquals(1, level.getBlockState(pos).getValue(BlueberryBushBlock.AGE));
        int berries = dropped(level, pos, ModContent.BLUEBERRY);
        // The berry count varies from pick to pick, so both 1 and 2 are accepted.
        assertTrue(berries == 1 || berries == 2, "picked " + berries);
    }

    @Test
    void tomatoCropOfTheSeedsGrowsRipeAndGivesATomatoAndItsSeeds() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(15710, 100, 0);
        level.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        // Checks that the seeds item maps to the tomato crop block.
        assertEquals(ModBlocks.TOMATO_CROP, Block.byItem(ModContent.TOMATO_SEEDS));
        level.setBlock(pos, ModBlocks.TOMATO_CROP.defaultBlockState(), Block.UPDATE_ALL);

        CropBlock crop = (CropBlock) ModBlocks.TOMATO_CROP;
        while (!crop.isMaxAge(level.getBlockState(pos))) BoneMealItem.growCrop(new ItemStack(Items.BONE_MEAL), level, pos);
        assertEquals(7, crop.getAge(level.getBlockState(pos)));
        // Breaking with drops enabled spawns the harvest as item entities at and around pos, which
        // dropped() then counts.
        level.destroyBlock(pos, true, null, 512);
        assertEquals(1, dropped(level, pos, ModContent.TOMATO_SEEDS));
        assertEquals(1, dropped(level, pos, ModItems.BY_ID.get("tomato")));
    }

    private static BlueberryBushBlock bush() {
        return (BlueberryBushBlock) ModBlocks.BLUEBERRY_BUSH;
    }

    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        // The box is the block grown by one in every direction, 3 by 3 by 3 blocks. Removed
        // entities are skipped so that drops already gone are not counted.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(1.0),
                drop -> !drop.isRemoved() && drop.getItem().is(item));
        int n = 0;
        // Counts are summed, so one entity holding two berries counts as two.
        for (ItemEntity drop : drops) n += drop.getItem().getCount();
        return n;
    }
}
