/*
 * Checks that stripping an oak log with an axe turns the block into a stripped oak log and drops
 * exactly one oak bark item next to it.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BarkStripTest {
    @Test
    void strippingAnOakLogWithAnAxeGivesOakBark() {
        ServerPlayer player = TestServer.player("BarkStripper");
        BlockPos pos = new BlockPos(16300, 100, 0);
        player.level().setBlock(pos, Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // The axe is used on the log's top face, the normal way a log is stripped.
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // One server tick runs before the block and the drops are checked.
        TestServer.tick(1);
        assertEquals(Blocks.STRIPPED_OAK_LOG, player.level().getBlockState(pos).getBlock());
        int bark = 0;
        // Sums the counts of all oak bark item entities within 1.5 blocks of the log, so a single
        // stack of two would also fail the check.
        for (ItemEntity drop : player.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5))) {
            if (drop.getItem().is(ModItems.BY_ID.get("oak_bark"))) bark += drop.getItem().getCount();
        }
        assertEquals(1, bark);
    }
}
