/*
 * Drives items through ServerPlayerGameMode, the server path a player's click takes, and checks
 * that corn seeds, a boss arena controller with block entity data, a spider queen spawn egg and a
 * steel bucket change the world. useOnTop puts a stack in the main hand and clicks the top face of
 * a block at its centre. Each test first builds its target block at its own x between 29100 and
 * 29130, at y 63.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.boss.SpiderQueen;
import dev.anthony.mineversity.fluid.ModFluids;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Items used by a player as the game does it (ServerPlayerGameMode): on a block, or in the air. */
class PlayerItemUseTest {
    private static void useOnTop(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemSlot(EquipmentSlot.MAINHAND, held);
        // The hit faces UP, so anything placed goes to pos.above(); the false flag marks the hit
        // as not inside the block.
        player.gameMode.useItemOn(player, player.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void cornSeedsPlantOnFarmlandButNotOnStone() {
        ServerPlayer player = TestServer.player("CornPlanter");
        ServerLevel level = player.level();
        BlockPos stone = new BlockPos(29100, 63, 0);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // On stone the seeds place nothing, and both seeds stay in hand.
        useOnTop(player, stone, new ItemStack(ModContent.CORN_SEEDS, 2));
        assertTrue(level.getBlockState(stone.above()).isAir());
        assertEquals(2, player.getMainHandItem().getCount());
        BlockPos farmland = new BlockPos(29102, 63, 0);
        level.setBlock(farmland, Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        // Reusing the current stack carries the two seeds over; on farmland one is planted as a
        // corn crop.
        useOnTop(player, farmland, player.getMainHandItem());
        assertTrue(level.getBlockState(farmland.above()).is(ModBlocks.CORN_CROP));
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void aPlacedArenaControllerTakesTheLairInItsBlockEntityData() {
        ServerPlayer player = TestServer.player("ArenaBuilder");
        BlockPos ground = new BlockPos(29110, 63, 0);
        player.level().setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The data names the arena block entity by id and carries the lair; placing the item
        // writes it into the new block entity, where lairId reads it back.
        CompoundTag data = new CompoundTag();
        data.putString("id", "mineversity:boss_arena");
        data.putString("lair", "cantara/lair_1");
        ItemStack controller = new ItemStack(LoamBlocks.BOSS_ARENA.asItem());
        controller.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        useOnTop(player, ground, controller);
        // The cast requires the block entity above the clicked stone to be a LoamArena.
        LoamArena arena = (LoamArena) player.level().getBlockEntity(ground.above());
        assertEquals("cantara/lair_1", arena.lairId());
    }

    @Test
    void aSpiderQueenSpawnEggSpawnsHerOnTheClickedFace() {
        ServerPlayer player = TestServer.player("QueenHatcher");
        BlockPos ground = new BlockPos(29120, 63, 0);
        player.level().setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        useOnTop(player, ground, new ItemStack(ModItems.BY_ID.get("spider_queen_spawn_egg")));
        // One spider queen must be within a block of the spot above the clicked stone, and the
        // single egg is used up.
        assertEquals(1, player.level().getEntitiesOfClass(SpiderQueen.class, new AABB(ground.above()).inflate(1)).size());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(ModEntities.SPIDER_QUEEN, player.level().getEntitiesOfClass(SpiderQueen.class,
                new AABB(ground.above()).inflate(1)).get(0).getType());
    }

    @Test
    void aSteelBucketPicksUpGleam() {
        ServerPlayer player = TestServer.player("GleamScooper");
        ServerLevel level = player.level();
        BlockPos pool = new BlockPos(29130, 63, 0);
        // The pool is a gleam source placed as the fluid's legacy block state.
        level.setBlock(pool, ModFluids.GLEAM.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        // Standing two blocks above the pool with pitch 90, looking straight down, lets useItem
        // reach the fluid without a block click.
        player.snapTo(pool.getX() + 0.5, pool.getY() + 2, pool.getZ() + 0.5, 0.0F, 90.0F);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(SteelBucketItem.EMPTY));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // The empty bucket in hand becomes the gleam bucket, and the pool turns to air.
        assertTrue(player.getMainHandItem().is(SteelBucketItem.GLEAM), player.getMainHandItem().toString());
        assertTrue(level.getBlockState(pool).isAir());
    }
}
