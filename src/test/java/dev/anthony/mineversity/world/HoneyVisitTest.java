/*
 * Tests the hive gate between the overworld and the honey world. The click helper drives the
 * server's own block-use path, so the gate runs as it would for a real right-click. The first test
 * walks one player through a refused entry, a successful one, the clearing of a monster inside,
 * and the way back to the saved position and yaw. The second test searches the honey world's cell
 * grid for a throne cell without a lake and checks that entering there leaves the player in air.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The hive gate: a bee nest lets a Tiny IV player into the honey hall, and a nest inside lets him out where he was. */
class HoneyVisitTest {
    /**
     * Builds a hit on the top face at the block's centre and hands it to the game mode with the
     * main-hand item, as a right-click would.
     */
    private static InteractionResult click(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void aBeeNestTakesOnlyATinyIVPlayerIntoTheHiveWhereMonstersAreClearedAndANestInsideTakesHimBack() {
        MinecraftServer server = TestServer.server();
        ServerLevel overworld = server.overworld();
        ServerLevel honey = server.getLevel(HoneyWorld.LEVEL);
        ServerPlayer player = TestServer.player("BeeKeeper");
        // Yaw 45 and pitch 5 are set so the return trip can be checked against the saved rotation.
        player.snapTo(-8000.5, 70, 0.5, 45f, 5f);
        BlockPos nest = new BlockPos(-7999, 70, 0);
        overworld.setBlock(nest, Blocks.BEE_NEST.defaultBlockState(), Block.UPDATE_ALL);

        // Amplifier 2 is level III, one short of the level IV the gate asks for, so the click
        // should fail with a message.
        player.addEffect(new MobEffectInstance(ModEffects.TINY, 200, 2));
        assertEquals(InteractionResult.FAIL, click(player, overworld, nest));
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("Tiny IV is required to enter the hive.")));
        assertSame(overworld, player.level());

        // Amplifier 3 is level IV; the stronger effect replaces the weaker one.
        player.addEffect(new MobEffectInstance(ModEffects.TINY, 200, 3));
        assertEquals(InteractionResult.SUCCESS, click(player, overworld, nest));
        assertSame(honey, player.level());
        // The player is expected to land one block above the hive floor.
        assertEquals(HoneyWorld.FLOOR + 1, player.getY());

        Zombie zombie = EntityTypes.ZOMBIE.create(honey, EntitySpawnReason.MOB_SUMMONED);
        // Thirty blocks east of the player, inside the honey world.
        zombie.snapTo(player.getX() + 30, player.getY(), player.getZ(), 0f, 0f);
        honey.addFreshEntity(zombie);
        // Twenty ticks give the clearing pass time to remove the zombie.
        for (int i = 0; i < 20; i++) server.tickServer();
        assertTrue(zombie.isRemoved());

        // Any bee nest or beehive inside is expected to act as the way out; a beehive is used
        // here.
        BlockPos inside = player.blockPosition().east();
        honey.setBlock(inside, Blocks.BEEHIVE.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(InteractionResult.SUCCESS, click(player, honey, inside));
        assertSame(overworld, player.level());
        // Both position and yaw must match what was saved on entry.
        assertEquals(new Vec3(-8000.5, 70, 0.5), player.position());
        assertEquals(45f, player.getYRot());
    }

    @Test
    void aPlayerEnteringAMonarchCellWithoutALakeStandsInTheOpenNotInTheThrone() {
        // The throne sits one above the floor at the cell's centre; a lake cell has no floor 20 blocks south of it.
        int x = 56;
        while (HoneyWorld.column(x, HoneyWorld.FLOOR + 1, 56).isAir() || HoneyWorld.column(x, HoneyWorld.FLOOR, 76).isAir()) x += HoneyWorld.PITCH;
        // The search starts at x 56 and steps one cell at a time until the cell centre has the
        // throne block and the floor 20 blocks south is solid.
        ServerPlayer player = TestServer.player("HiveGuest");
        // Standing at that x in the overworld makes the entry land in the chosen cell.
        player.snapTo(x + 0.5, 70, 56.5, 0f, 0f);
        assertTrue(HoneyWorld.enter(player));
        // The block at the player's feet must be air, so entry did not drop them into the throne.
        assertTrue(player.level().getBlockState(player.blockPosition()).isAir());
    }
}
