/*
 * Checks that a shackle post holds a prison-mine mob. FrontierMines.leash ties the prisoner near
 * the post and tags it SHACKLED, and a player then cannot break the post. Using a shackle key on
 * the post frees the prisoner by removing the tag. The Fabric block-break event is fired directly
 * and its result read, and the prisoner is discarded in finally.
 */
package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ShacklePostTest {
    @Test
    void shacklePostHoldsItsPrisonerUntilAShackleKeyFreesHim() {
        ServerPlayer rescuer = TestServer.player("Rescuer");
        ServerLevel level = rescuer.level();
        BlockPos post = new BlockPos(16100, 100, 0);
        level.setBlock(post, FrontierBlocks.SHACKLE_POST.defaultBlockState(), Block.UPDATE_ALL);
        Zombie prisoner = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        prisoner.setPos(post.getX() + 1.5, post.getY(), post.getZ() + 0.5);
        level.addFreshEntity(prisoner);
        // The prisoner is given a prison_mine record before it is leashed.
        FrontierState.setMob(prisoner, FrontierState.FrontierMob.create("frontier:prison_mine#test", "prison_mine"));
        FrontierMines.leash(level, prisoner, post.getX() + 2, post.getY(), post.getZ(), "true");
        // The rescuer stands two blocks from the post so the key use below is in reach.
        rescuer.setPos(post.getX() + 0.5, post.getY(), post.getZ() + 2.5);
        try {
            assertTrue(prisoner.entityTags().contains(FrontierMines.SHACKLED));
            // The event returns false when the break is cancelled, the expected result while the
            // post holds a prisoner.
            assertFalse(PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, rescuer, post, level.getBlockState(post), null));

            rescuer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BY_ID.get("shackle_key")));
            // The key is used on the post's top face, aimed at the block's center.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(post), Direction.UP, post, false);
            assertEquals(InteractionResult.SUCCESS, rescuer.gameMode.useItemOn(rescuer, level, rescuer.getMainHandItem(), InteractionHand.MAIN_HAND, hit));
            // A SUCCESS result plus the missing tag shows the key freed the prisoner.
            assertFalse(prisoner.entityTags().contains(FrontierMines.SHACKLED));
        } finally {
            prisoner.discard();
        }
    }
}
