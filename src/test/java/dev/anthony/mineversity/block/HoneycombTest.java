/*
 * Uses honeycomb the way a player does on two blocks. Unaffected copper is expected to become its
 * waxed form, and the steel block is expected to stay as it is. The wax helper places a block,
 * uses the main-hand item on its top face and returns the block left there.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HoneycombTest {
    @Test
    void honeycombWaxesCopperButLeavesSteelAsItIs() {
        ServerPlayer player = TestServer.player("Waxer");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEYCOMB, 2));
        BlockPos copper = new BlockPos(16200, 100, 0), steel = copper.east(2);
        assertEquals(Blocks.COPPER_BLOCK.waxed().unaffected(), wax(player, copper, Blocks.COPPER_BLOCK.unaffected()));
        assertEquals(SteelBlocks.byPath("steel_block"), wax(player, steel, SteelBlocks.byPath("steel_block")));
        // Two combs went in and one remains, so only the copper wax used one; steel used none.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    private static Block wax(ServerPlayer player, BlockPos pos, Block block) {
        player.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        // Going through the game mode's useItemOn runs the held item's use on the block, as a real
        // click would.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return player.level().getBlockState(pos).getBlock();
    }
}
