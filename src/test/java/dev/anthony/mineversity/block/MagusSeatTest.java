/*
 * Uses a stack of two rubies on the magus seat through its useItemOn. The first use is expected to
 * succeed, to summon exactly one living red magus within two blocks and to use up one ruby. After
 * that magus is discarded, a second use is expected to fail and to leave the last ruby. Spawned
 * magi are discarded in finally.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class MagusSeatTest {
    @Test
    void rubyOnTheSeatSummonsTheRedMagusOnceThenTheSeatRests() {
        ServerPlayer summoner = TestServer.player("MagusSummoner");
        ServerLevel level = summoner.level();
        BlockPos pos = new BlockPos(16600, 100, 0);
        level.setBlock(pos, MagusBossBlock.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack rubies = new ItemStack(ModItems.BY_ID.get("ruby"), 2);

        assertEquals(InteractionResult.SUCCESS, use(summoner, pos, rubies));
        // The red magus type is found in the registry by id, and only living entities within two
        // blocks are counted.
        List<? extends Entity> magi = level.getEntities(BuiltInRegistries.ENTITY_TYPE.getValue(Mineversity.id("red_magus")),
                new AABB(pos).inflate(2.0), Entity::isAlive);
        try {
            assertEquals(1, magi.size());
            assertEquals(1, rubies.getCount());
            // The magus is discarded before the second use, so the refusal cannot come from a
            // magus still standing there.
            magi.get(0).discard();
            assertEquals(InteractionResult.FAIL, use(summoner, pos, rubies), "the seat rests after a summon");
            assertEquals(1, rubies.getCount());
        } finally {
            // Runs even when an assertion fails, so no summoned magus stays in the world.
            magi.forEach(Entity::discard);
        }
    }

    private static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        ServerLevel level = player.level();
        // The stack is passed in directly with a null hit result, so rubies itself shows how many
        // were used up.
        return MagusBossBlock.BLOCK.useItemOn(stack, level.getBlockState(pos), level, pos, player, InteractionHand.MAIN_HAND, null);
    }
}
