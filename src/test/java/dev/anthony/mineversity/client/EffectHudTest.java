/*
 * Gives and clears the blizzard effect through server commands, then reads the colours the
 * effect_overlay HUD element fills the screen with on the client. The player is made an operator
 * first so TestServer.run can use the effect command. washes renders the element into a recording
 * graphics object that keeps only fill colours, in call order.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EffectHudTest {
    @Test
    void blizzardGivenOnTheServerWashesTheClientThickerWithItsLevelUntilCleared() {
        ServerPlayer player = TestServer.player("BlizzardWatcher");
        TestServer.server().getPlayerList().op(player.getGameProfile());
        Minecraft client = ClientSide.joinAs(player);
        assertEquals(List.of(), washes(client), "no effect, no wash");
        // The last command argument is the amplifier; amplifier 1 reaches the client and gives a
        // single fill of 0x5AC8E8FF.
        TestServer.run(player, "effect give BlizzardWatcher mineversity:blizzard 10 1");
        assertEquals(1, client.player.getEffect(ModEffects.BLIZZARD).getAmplifier());
        assertEquals(List.of(0x5AC8E8FF), washes(client));
        // Amplifier 9 raises the wash to 0xD2C8E8FF, still as a single fill.
        TestServer.run(player, "effect give BlizzardWatcher mineversity:blizzard 10 9");
        assertEquals(List.of(0xD2C8E8FF), washes(client), "thicker up to a cap");
        // Clearing the effect must leave the element with nothing to fill.
        TestServer.run(player, "effect clear BlizzardWatcher");
        assertFalse(client.player.hasEffect(ModEffects.BLIZZARD));
        assertEquals(List.of(), washes(client));
    }

    /** The colours the effect overlay HUD element fills the screen with. */
    private static List<Integer> washes(Minecraft client) {
        List<Integer> colors = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240) {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                colors.add(color);
            }
        };
        // Renders the registered element directly, with a timer lambda that returns 0 for any
        // input.
        HudElementRegistry.elements().get(Mineversity.id("effect_overlay")).render(graphics, running -> 0.0F);
        return colors;
    }
}
