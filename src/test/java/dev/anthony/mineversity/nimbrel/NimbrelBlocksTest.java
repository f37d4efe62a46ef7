/*
 * Checks the Nimbrel socket block by calling its useItemOn directly with a chosen stack and then
 * reading the FILLED property. A non-sigil is refused, and a sigil fills an empty socket. The same
 * sigil is refused at a second socket four blocks away, while a different sigil is accepted there.
 */
package dev.anthony.mineversity.nimbrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.loam.LoamBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class NimbrelBlocksTest {
    @Test
    void socketSeatsASigilOnceAndTheSameSigilNowhereElseNearby() {
        ServerPlayer bearer = TestServer.player("SigilBearer");
        ServerLevel level = bearer.level();
        BlockPos first = new BlockPos(16000, 100, 0);
        // Four blocks east is close enough for the rule against the same sigil nearby to apply.
        BlockPos second = first.east(4);
        level.setBlock(first, NimbrelBlocks.SOCKET.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(second, NimbrelBlocks.SOCKET.defaultBlockState(), Block.UPDATE_ALL);

        // CONSUME with FILLED still false marks a refusal; SUCCESS with FILLED true marks a seated
        // sigil.
        assertEquals(InteractionResult.CONSUME, use(bearer, first, new ItemStack(Items.DIAMOND)));
        assertFalse(level.getBlockState(first).getValue(LoamBlocks.FILLED));

        ItemStack cumulith = new ItemStack(ModItems.BY_ID.get("sigil_cumulith"));
        assertEquals(InteractionResult.SUCCESS, use(bearer, first, cumulith));
        assertTrue(level.getBlockState(first).getValue(LoamBlocks.FILLED));

        // The cumulith is refused here because the first socket nearby already holds one.
        assertEquals(InteractionResult.CONSUME, use(bearer, second, cumulith));
        assertFalse(level.getBlockState(second).getValue(LoamBlocks.FILLED));
        assertEquals(InteractionResult.SUCCESS, use(bearer, second, new ItemStack(ModItems.BY_ID.get("sigil_lightning_shepherd"))));
        assertTrue(level.getBlockState(second).getValue(LoamBlocks.FILLED));
    }

    /**
     * A null hit result is passed, so the socket's handling must work without knowing where the
     * block was clicked.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        ServerLevel level = player.level();
        return ((NimbrelBlocks.SocketBlock) NimbrelBlocks.SOCKET).useItemOn(stack, level.getBlockState(pos), level, pos, player, InteractionHand.MAIN_HAND, null);
    }
}
