/*
 * Tests travel to and from the tiny world. In the first test a level IV Tiny player right-clicks a
 * dye flower to enter, the visit record keeps the home level, and rising above the exit height for
 * one tick returns the player to the saved spot and yaw. In the second test a player is put into
 * the tiny world with no visit record, and leaving should send them to the overworld spawn with a
 * message.
 */
package dev.anthony.mineversity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.DyeFlowers;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TinyVisitTest {
    @Test
    void aTinyPlayerUsingAFlowerEntersTheTinyWorldAndFlyingOutTakesThemBackWhereTheyWere() {
        MinecraftServer server = TestServer.server();
        ServerLevel overworld = server.overworld();
        ServerPlayer player = TestServer.player("TinyTraveller");
        // Yaw 30 is set so the return can be checked against it.
        player.snapTo(4000.5, 80, 4000.5, 30f, 10f);
        // Amplifier 3 is level IV.
        player.addEffect(new MobEffectInstance(ModEffects.TINY, 200, 3));
        BlockPos flower = new BlockPos(4001, 80, 4000);
        // The first non-null entry is taken, since some colours in the table may have no flower.
        Block dyeFlower = Arrays.stream(DyeFlowers.BY_COLOR).filter(Objects::nonNull).findFirst().orElseThrow();
        overworld.setBlock(flower, dyeFlower.defaultBlockState(), Block.UPDATE_ALL);

        InteractionResult result = player.gameMode.useItemOn(player, overworld, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(flower), Direction.UP, flower, false));
        assertEquals(InteractionResult.SUCCESS, result);
        assertSame(server.getLevel(TinyWorld.LEVEL), player.level());
        // The home level is stored by its identifier string.
        assertEquals("minecraft:overworld", TinyVisit.get(player).homeLevel());

        // Five blocks above the exit height; one server tick should then send the player home.
        player.teleportTo(player.getX(), TinyWorld.EXIT_Y + 5, player.getZ());
        server.tickServer();
        assertSame(overworld, player.level());
        // The player should be back at the exact position they clicked from.
        assertEquals(new Vec3(4000.5, 80, 4000.5), player.position());
        assertEquals(30f, player.getYRot());
    }

    @Test
    void leavingWithNoRememberedWayHomeWakesThePlayerAtTheWorldSpawn() {
        MinecraftServer server = TestServer.server();
        ServerPlayer player = TestServer.player("TinyLost");
        ServerLevel tiny = server.getLevel(TinyWorld.LEVEL);
        // Teleporting straight in skips the flower, so no way home is recorded.
        player.teleport(new TeleportTransition(tiny, new Vec3(4100.5, TinyWorld.EXIT_Y + 5, 4100.5), Vec3.ZERO, 0f, 0f));

        server.tickServer();
        BlockPos spawn = server.overworld().getRespawnData().pos();
        assertSame(server.overworld(), player.level());
        // The player should stand at the centre of the spawn block, half a block in on x and z, at
        // its y.
        assertEquals(new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5), player.position());
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().startsWith("The way home was lost")));
    }
}
