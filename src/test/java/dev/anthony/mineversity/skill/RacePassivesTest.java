/*
 * Checks the giant race's passives. Setting the race with /loreadmin and ticking once raises max
 * health to 30. Eating a diamond block in the air adds 2 and uses one block. A right click on the
 * ground with cobblestone eats it instead of placing it. Switching the race back to human and
 * ticking once brings max health back to the vanilla 20.
 */
package dev.anthony.mineversity.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class RacePassivesTest {
    @Test
    void aGiantHasFifteenHeartsEatsDiamondBlocksForMoreAndLosesThemWithTheRace() {
        ServerPlayer player = TestServer.player("Titan");
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "/loreadmin set Titan race giant");
        // The health change for the new race shows up only after a server tick.
        TestServer.server().tickServer();
        // 30 health is fifteen hearts, against the usual 20.
        assertEquals(30f, player.getMaxHealth());

        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_BLOCK, 2));
        // Using the block in the air, with no target, is what eats it: max health goes up by 2 and
        // one of the two blocks is used.
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertEquals(32f, player.getMaxHealth());
        assertEquals(1, player.getMainHandItem().getCount());

        // A click on the ground with cobblestone: the giant eats it instead of placing it.
        BlockPos ground = new BlockPos(24070, 63, 0);
        // Solid stone at y 63 gives the click a face to hit, so a normal player would place the
        // cobblestone above it.
        player.level().setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.COBBLESTONE, 2));
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertEquals(1, player.getMainHandItem().getCount());
        // The cobblestone was used up and the block above the ground is still air, so nothing was
        // placed.
        assertTrue(player.level().getBlockState(ground.above()).isAir());

        TestServer.run(player, "/loreadmin set Titan race human");
        // A tick is needed again before the human value of 20 takes effect.
        TestServer.server().tickServer();
        assertEquals(20f, player.getMaxHealth());
    }
}
