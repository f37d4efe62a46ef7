/*
 * Checks block drops on the shared server. For each listed machine and work block, the test first
 * requires a loot table under blocks/<path> in the block's own namespace. It then places and
 * destroys the block with drops enabled and requires exactly one item of itself to come out. A
 * ripe corn crop and a luminous cluster are checked for their specific drops.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import dev.anthony.mineversity.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class BlockLootTest {
    @Test
    void minedMachinesAndWorkBlocksDropThemselvesThroughTheirLootTables() {
        ServerLevel level = TestServer.server().overworld();
        List<Block> blocks = List.of(ModBlocks.STOVE, ModBlocks.COOKING_TABLE, ModBlocks.ALTAR, ModBlocks.OFFERING_PEDESTAL,
                ModBlocks.GRINDER, ModBlocks.COPPER_GENERATOR, ModBlocks.STEEL_GENERATOR, ModBlocks.SOLAR_PANEL,
                ModBlocks.TELEVISION, ModBlocks.WIRE_RED, ModBlocks.WIRE_BLUE, ModBlocks.WIRE_YELLOW, ModBlocks.WIRE_GREEN,
                ModBlocks.JOB_STORE, ModBlocks.JOB_LAB, ModBlocks.JOB_STATION, ModBlocks.JOB_MILL, ModBlocks.JOB_MINE,
                ModBlocks.JOB_FARM, ModBlocks.JOB_SETTLEMENT);
        // Blocks go three apart along x at y = 100, so the one-block box searched for drops only
        // catches the drops of the block just broken.
        int x = 16200;
        for (Block block : blocks) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            ResourceKey<LootTable> table = ResourceKey.create(Registries.LOOT_TABLE,
                    Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
            // The lookup has to return something other than LootTable.EMPTY, which is what the
            // test treats as a missing table.
            assertNotSame(LootTable.EMPTY, TestServer.server().reloadableRegistries().getLootTable(table), id + " has no loot table");

            BlockPos pos = new BlockPos(x, 100, 0);
            x += 3;
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            // Destroyed with drops on and no breaking entity. 512 is the update recursion limit.
            level.destroyBlock(pos, true, null, 512);
            // Each drop is written as "count id" and left unsorted, since exactly one drop is
            // expected.
            List<String> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos), drop -> !drop.isRemoved()).stream()
                    .map(drop -> drop.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(drop.getItem().getItem())).toList();
            assertEquals(List.of("1 " + id), drops, id.toString());
        }
    }

    @Test
    void aRipeCornCropDropsCornAndALuminousClusterItsShards() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos corn = new BlockPos(16300, 100, 0), cluster = new BlockPos(16303, 100, 0);
        // Farmland is placed under the corn before the crop itself goes in.
        level.setBlock(corn.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        // Age 7 makes the crop ripe, which is the stage whose drops are checked.
        level.setBlock(corn, ((CropBlock) ModBlocks.CORN_CROP).getStateForAge(7), Block.UPDATE_ALL);
        level.setBlock(cluster, LuminousCrystal.CLUSTER.defaultBlockState(), Block.UPDATE_ALL);
        level.destroyBlock(corn, true, null, 512);
        level.destroyBlock(cluster, true, null, 512);
        // Drops are sorted, so "1 mineversity:corn" comes before "1 mineversity:corn_seeds"
        // whatever order they spawned in.
        assertEquals(List.of("1 mineversity:corn", "1 mineversity:corn_seeds"), drops(level, corn));
        assertEquals(List.of("1 mineversity:luminous_shard"), drops(level, cluster));
    }

    /**
     * Same "count id" form as the first test, but sorted so that blocks giving several drops
     * compare in a fixed order.
     */
    private static List<String> drops(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos), drop -> !drop.isRemoved()).stream()
                .map(drop -> drop.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(drop.getItem().getItem())).sorted().toList();
    }
}
