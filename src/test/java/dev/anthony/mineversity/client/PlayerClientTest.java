/*
 * Runs the player's client against the shared test server. A menu the server opens shows on the
 * client, and closing the screen closes it on the server. Payloads sent to one player reach only
 * that player's client. The phone camera writes a screenshot under the game directory and records
 * its name as a photo. The client picks up server messages only during client.tick().
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.block.PowerBlockEntity;
import dev.anthony.mineversity.client.screen.GeneratorScreen;
import dev.anthony.mineversity.client.screen.PhoneScreen;
import dev.anthony.mineversity.network.PhoneActionPayload;
import dev.anthony.mineversity.network.PhoneStatePayload;
import dev.anthony.mineversity.phone.PhoneService;

import java.io.File;
import java.nio.file.Files;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The player's client as the stand-in runs it: menus opened by the server, payloads, the client tick. */
class PlayerClientTest {
    @Test
    void openingTheGeneratorShowsItsScreenOnTheClientWithTheServersPower() {
        ServerPlayer player = TestServer.player("GeneratorWatcher");
        ServerLevel level = player.level();
        // The generator is placed far out at x 29000, and the player is moved beside it before
        // using it.
        BlockPos pos = new BlockPos(29000, 100, 0);
        level.setBlock(pos, ModBlocks.COPPER_GENERATOR.defaultBlockState(), Block.UPDATE_ALL);
        ((PowerBlockEntity) level.getBlockEntity(pos)).addEnergy(50);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        // Using the empty main hand on the block, server side, opens the generator's menu. The
        // client screen appears at once, without a client tick.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        GeneratorScreen screen = assertInstanceOf(GeneratorScreen.class, Minecraft.getInstance().gui.screen());
        // The drawn line reads "Power 5 / 50" once the 50 energy is added.
        assertTrue(Screens.drawn(screen).contains("Power 5 / 50"), Screens.drawn(screen).toString());
        screen.onClose();
        assertEquals(player.inventoryMenu, player.containerMenu, "closing the screen closes the server's menu");
    }

    @Test
    void aPayloadSentToBobDoesNotReachAnnsClient() {
        ServerPlayer bob = TestServer.player("PayloadBob");
        ServerPlayer ann = TestServer.player("PayloadAnn");
        Minecraft client = ClientSide.joinAs(ann);
        // Only ann's client is joined, so a payload to bob must leave it without a screen after
        // the tick.
        ServerPlayNetworking.send(bob, new PhoneStatePayload("home"));
        client.tick();
        assertNull(client.gui.screen());
        ServerPlayNetworking.send(ann, new PhoneStatePayload("home"));
        client.tick();
        assertInstanceOf(PhoneScreen.class, client.gui.screen());
        client.setScreenAndShow(null);
    }

    @Test
    void thePhoneCameraSavesAShotAndSendsItAsAPhoto() throws Exception {
        ServerPlayer player = TestServer.player("PhonePhotographer");
        Minecraft client = ClientSide.joinAs(player);
        // The game directory is pointed at a fresh temporary folder, so the shot lands in a known
        // place.
        client.gameDirectory = Files.createTempDirectory("shots").toFile();
        ClientPlayNetworking.send(new PhoneActionPayload("open", ""));
        client.tick();
        Screens.press(client.gui.screen(), "Camera");
        Screens.press(client.gui.screen(), "Take photo");
        // Seven server ticks pass between taking the photo and the check that it was recorded.
        TestServer.tick(7);
        assertEquals(1, PhoneService.get(player).photos().size());
        String name = PhoneService.get(player).photos().get(0);
        // The recorded name is the file's name inside the screenshots folder under the game
        // directory.
        assertTrue(new File(new File(client.gameDirectory, "screenshots"), name).isFile());
        client.setScreenAndShow(null);
    }
}
