/*
 * Checks client frame changes driven by server state: the camera's roll under DIZZY, the yaw pull
 * toward an angler under HYPNOTIZED, the boss bar painted as a filled panel, and the fairy's
 * flight stamina icons. Each test joins the in-process client as a fresh ServerPlayer and changes
 * something on the server side. It then ticks the client or extracts the HUD and reads back what
 * the frame holds. The hud helper swaps in a graphics sink that only records fill colours and
 * drawn textures.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.pelagia.PelagiaMob;
import dev.anthony.mineversity.pelagia.PelagiaMobs;
import dev.anthony.mineversity.skill.RacePassives;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class ClientFrameMixinsTest {
    @Test
    void aDizzyCameraRollsAroundItsForwardAxisInTheFrame() {
        ServerPlayer player = TestServer.player("DizzyViewer");
        Minecraft client = ClientSide.joinAs(player);
        ClientSide.tick(client);
        CameraRenderState camera = client.gameRenderer.cameraRenderState();
        // With no effect, the orientation must be exactly the yaw-and-pitch rotation that upright
        // builds.
        assertEquals(upright(camera), camera.orientation, "no effect, no roll");

        player.addEffect(new MobEffectInstance(ModEffects.DIZZY, 200, 0));
        ClientSide.tick(client);
        // The expected roll, in radians, grows with the client player's tick count; at tickCount 9
        // it would be (9 + 1) * 0.35 = 3.5.
        float roll = (client.player.tickCount + 1.0F) * 0.35F;
        // The roll is applied about the camera's forward Z axis, on top of the upright
        // orientation.
        assertEquals(upright(camera).rotateZ(roll), camera.orientation);
    }

    @Test
    void aHypnotizedPlayersViewIsPulledTowardTheNearestAngler() {
        ServerPlayer player = TestServer.player("Hypnotized");
        Minecraft client = ClientSide.joinAs(player);
        client.player.setPos(29100.5, 64, 29100.5);
        client.player.setYRot(0.0F);
        PelagiaMob angler = PelagiaMobs.type(PelagiaMobs.Kind.ANGLER).create(client.level, EntitySpawnReason.COMMAND);
        // The angler stands 10 blocks east (+x) of the player on the same z, while the player
        // faces yaw 0.
        angler.setPos(29110.5, 64, 29100.5);
        client.level.addFreshEntity(angler);
        ClientSide.tick(client);
        assertEquals(0.0F, client.player.getYRot(), "not hypnotized, no pull");

        player.addEffect(new MobEffectInstance(ModEffects.HYPNOTIZED, 200, 0));
        ClientSide.tick(client);
        // Facing the angler due east is yaw -90. The pull moves 12% of that turn, -90 * 0.12 =
        // -10.8, within 0.001.
        assertEquals(-90.0F * 0.12F, client.player.getYRot(), 1.0E-3F, "12% of the turn toward the angler, due east");
    }

    @Test
    void aBossBarShownByTheServerIsPaintedAsTheStrokedPanelInsteadOfTheVanillaBar() {
        ServerPlayer player = TestServer.player("BossWatcher");
        Minecraft client = ClientSide.joinAs(player);
        ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(), Component.literal("Queen"), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS);
        bar.setProgress(0.5F);
        bar.addPlayer(player);
        Recorded hud = hud(client);
        // No sprite whose path starts with boss_bar/ may be drawn, so the vanilla bar is not
        // painted.
        assertEquals(List.of(), hud.textures.stream().filter(id -> id.getPath().startsWith("boss_bar/")).toList());
        assertTrue(hud.fills.contains(0xFFE23B3B), "the fill in the boss colour");

        // Once the player is removed from the bar, the next HUD pass must not fill that colour.
        bar.removePlayer(player);
        assertTrue(!hud(client).fills.contains(0xFFE23B3B));
    }

    @Test
    void aFairysFlightStaminaBarIsExtractedWithTheHud() {
        ServerPlayer player = TestServer.player("FairyFlyer");
        Minecraft client = ClientSide.joinAs(player);
        // Saves the fairy race and syncs the passives so the client has the race before the tick.
        LoreService.save(player, LoreService.get(player).withRace("fairy"));
        RacePassives.sync(player);
        ClientSide.tick(client);
        // Exactly five stamina icons must be blitted with the fairy's 9x9 texture.
        assertEquals(5, hud(client).textures.stream()
                .filter(id -> id.getPath().equals("textures/gui/hud/9x9/fly_stamina_fairy.png")).count());
    }

    /**
     * Builds the expected camera orientation from the camera's yaw and pitch in degrees: a Y
     * rotation of pi minus yaw, an X rotation of minus pitch, and no roll. With yaw 0 and pitch 0
     * this is a half turn about Y.
     */
    private static Quaternionf upright(CameraRenderState camera) {
        return new Quaternionf().rotationYXZ((float) Math.PI - camera.yRot * (float) (Math.PI / 180.0),
                -camera.xRot * (float) (Math.PI / 180.0), 0.0F);
    }

    /** What the HUD asks to draw this frame: fill colours and the textures and sprites it blits. */
    private static Recorded hud(Minecraft client) {
        // Both lists are shared with the recording graphics below, so whatever it records is what
        // this returns.
        Recorded recorded = new Recorded(new ArrayList<>(), new ArrayList<>());
        // A 320 by 240 extractor that records only fill, the ten-argument blit and blitSprite;
        // other draw calls keep their inherited behaviour and go unrecorded.
        client.gui.hud().extractRenderState(new GuiGraphicsExtractor(320, 240) {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                recorded.fills.add(color);
            }

            @Override
            public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v, int width,
                    int height, int textureWidth, int textureHeight) {
                recorded.textures.add(texture);
            }

            @Override
            public void blitSprite(RenderPipelines pipeline, Identifier sprite, int x, int y, int width, int height) {
                recorded.textures.add(sprite);
            }
        }, running -> 1.0F);
        return recorded;
    }

    /**
     * Fill colours are kept as ARGB ints and textures as identifiers, each in draw order.
     */
    private record Recorded(List<Integer> fills, List<Identifier> textures) {
    }
}
