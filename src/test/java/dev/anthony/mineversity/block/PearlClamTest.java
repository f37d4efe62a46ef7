/*
 * Checks that an empty-hand use of a pearl clam yields exactly one ocean pearl. The first use
 * returns SUCCESS, an immediate second use returns PASS, and only one pearl item entity ends up in
 * the block space above the clam.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class PearlClamTest {
    @Test
    void clamGivesItsPearlOnceAndHoldsNoneUntilItRegrows() {
        ServerPlayer diver = TestServer.player("PearlDiver");
        ServerLevel level = diver.level();
        BlockPos pos = new BlockPos(16400, 100, 0);
        level.setBlock(pos, DeeperCavesBlocks.PEARL_CLAM.defaultBlockState(), Block.UPDATE_ALL);
        // The block is cast so the test can call its use method directly, without a real click.
        PearlClamBlock clam = (PearlClamBlock) DeeperCavesBlocks.PEARL_CLAM;

        // The second call re-reads the state, since the first use may have changed it to the
        // emptied clam.
        assertEquals(InteractionResult.SUCCESS, clam.useWithoutItem(level.getBlockState(pos), level, pos, diver, null));
        assertEquals(InteractionResult.PASS, clam.useWithoutItem(level.getBlockState(pos), level, pos, diver, null));
        // new AABB(pos.above()) is the one block space over the clam; a count of 1 shows the
        // refused second use added no pearl there.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.above()),
                drop -> drop.getItem().is(ModItems.BY_ID.get("ocean_pearl"))).size());
    }
}
