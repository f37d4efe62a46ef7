/*
 * Adds LUST, BLEED and then GOONED on the server and checks which overlay textures the
 * effect_overlay HUD element draws on the client, in draw order. drawnTextures records only the
 * thirteen-argument blit, so sprite and fill calls are not seen. It also shortens each path so
 * that animated frames are named by their folder.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

class EffectOverlayHudTest {
    @Test
    void animatedOverlaysFollowTheEffectsAndLustHidesWhileGooned() {
        ServerPlayer player = TestServer.player("OverlayWatcher");
        Minecraft client = ClientSide.joinAs(player);
        player.addEffect(new MobEffectInstance(ModEffects.LUST, 200, 0));
        player.addEffect(new MobEffectInstance(ModEffects.BLEED, 200, 0));
        // With LUST and BLEED active, the lust animation is drawn before the bleed texture.
        assertEquals(List.of("overlays/lust", "misc/bleed_overlay.png"), drawnTextures(client));

        player.addEffect(new MobEffectInstance(ModEffects.GOONED, 200, 0));
        // GOONED replaces the lust overlay with its own animation, while the bleed overlay stays
        // second.
        assertEquals(List.of("overlays/gooned", "misc/bleed_overlay.png"), drawnTextures(client));
    }

    /** The textures the effect overlay HUD element stretches over the screen, frames named by their folder. */
    private static List<String> drawnTextures(Minecraft client) {
        List<String> textures = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240) {
            @Override
            public void blit(RenderPipelines pipeline, Identifier texture, int x, int y, float u, float v, int width,
                    int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
                // Drops the textures/ prefix, so textures/misc/bleed_overlay.png becomes
                // misc/bleed_overlay.png.
                String path = texture.getPath().substring("textures/".length());
                // A gui path keeps only its folder after gui/: gui/overlays/lust/f.png becomes
                // overlays/lust. Every frame of one animation therefore records the same name.
                textures.add(path.startsWith("gui/") ? path.substring(4, path.lastIndexOf('/')) : path);
            }
        };
        HudElementRegistry.elements().get(Mineversity.id("effect_overlay")).render(graphics, running -> 0.0F);
        return textures;
    }
}
