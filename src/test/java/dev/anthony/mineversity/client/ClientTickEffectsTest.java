package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

class ClientTickEffectsTest {
    @Test
    void dizzySpinsTheLocalPlayerEachTickUnlessGoonedHoldsItStill() {
        Minecraft client = ClientSide.joinAs(TestServer.player("DizzySpinner"));
        client.player.setPos(28300.5, 64, 28300.5);
        client.player.setYRot(10.0F);
        ClientSide.tick(client);
        assertEquals(10.0F, client.player.getYRot(), "no effect, no turn");

        client.player.addEffect(new MobEffectInstance(ModEffects.DIZZY, 200, 0));
        ClientSide.tick(client);
        ClientSide.tick(client);
        assertEquals(46.0F, client.player.getYRot());
        assertEquals(46.0F, client.player.getYHeadRot());

        client.player.addEffect(new MobEffectInstance(ModEffects.GOONED, 200, 0));
        ClientSide.tick(client);
        assertEquals(46.0F, client.player.getYRot());
    }
}
