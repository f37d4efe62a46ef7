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
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

class EffectHudTest {
    @Test
    void blizzardWashThickensWithItsLevelUpToACap() {
        Minecraft client = ClientSide.joinAs(TestServer.player("BlizzardWatcher"));
        assertEquals(List.of(), washes(client), "no effect, no wash");
        client.player.addEffect(new MobEffectInstance(ModEffects.BLIZZARD, 200, 1));
        assertEquals(List.of(0x5AC8E8FF), washes(client));
        client.player.addEffect(new MobEffectInstance(ModEffects.BLIZZARD, 200, 9));
        assertEquals(List.of(0xD2C8E8FF), washes(client));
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
        HudElementRegistry.elements().get(Mineversity.id("effect_overlay")).render(graphics, running -> 0.0F);
        return colors;
    }
}
