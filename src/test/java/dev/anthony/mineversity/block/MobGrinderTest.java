/*
 * Places a grinder with stone to its east, a zombie standing on it, a second zombie four blocks
 * east and a stack of three rotten flesh one block east. After ticking to the next multiple of 20
 * in game time, the zombie on top is expected to have lost 4 health and the other none. The flesh
 * is expected to be in grinder slot 0 and its entity removed. Breaking the grinder is expected to
 * leave exactly two item entities in its block: the grinder and the three flesh.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MobGrinderTest {
    @Test
    void grinderHurtsMonstersAboveItAndCollectsTheDropsLyingThere() {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(15600, 100, 0);
        level.setBlock(pos, ModBlocks.GRINDER.defaultBlockState(), Block.UPDATE_ALL);
        // Ground beside the grinder, where the drops lie and the other zombie stands.
        for (BlockPos floor : BlockPos.betweenClosed(pos.offset(1, 0, -2), pos.offset(6, 0, 2))) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        Zombie above = zombie(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // The second zombie stands four blocks east, where the test expects the grinder to leave
        // it unharmed.
        Zombie beside = zombie(level, pos.getX() + 4.5, pos.getY() + 1, pos.getZ() + 0.5);
        ItemEntity flesh = new ItemEntity(level, pos.getX() + 1.5, pos.getY() + 1, pos.getZ() + 0.5, new ItemStack(Items.ROTTEN_FLESH, 3));
        level.addFreshEntity(flesh);
        float full = above.getHealth();
        try {
            // The do-while ticks at least once, then stops on the next game time that is a
            // multiple of 20.
            do TestServer.server().tickServer(); while (level.getGameTime() % 20L != 0L);

            assertEquals(full - 4.0F, above.getHealth(), 1e-4);
            assertEquals(full, beside.getHealth(), 1e-4);
            MobGrinderBlockEntity grinder = (MobGrinderBlockEntity) level.getBlockEntity(pos);
            assertTrue(grinder.getItem(0).is(Items.ROTTEN_FLESH));
            assertEquals(3, grinder.getItem(0).getCount());
            assertTrue(flesh.isRemoved());

            // Broken, it drops itself and what it gathered.
            level.destroyBlock(pos, true, null, 512);
            // Counts live item entities in the grinder's block. Because && binds tighter than ||,
            // the count of 3 is required only of the flesh stack, so split flesh would not match.
            long drops = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity item && !item.isRemoved()
                    && e.blockPosition().equals(pos) && (item.getItem().is(ModBlocks.GRINDER.asItem())
                    || item.getItem().is(Items.ROTTEN_FLESH) && item.getItem().getCount() == 3)).count();
            assertEquals(2, drops);
        } finally {
            above.discard();
            beside.discard();
        }
    }

    private static Zombie zombie(ServerLevel level, double x, double y, double z) {
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.setPos(x, y, z);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
