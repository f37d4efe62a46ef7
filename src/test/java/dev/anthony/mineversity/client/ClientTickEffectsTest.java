/*
 * Checks on the client tick that DIZZY keeps turning the local player's yaw and head yaw, and that
 * GOONED added on top stops the turning. The effects are added on the server, and the joined
 * client acts on them in its next ticks.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

class ClientTickEffectsTest {
    @Test
    void dizzySpinsTheLocalPlayerEachTickUnlessGoonedHoldsItStill() {
        ServerPlayer player = TestServer.player("DizzySpinner");
        Minecraft client = ClientSide.joinAs(player);
        client.player.setPos(28300.5, 64, 28300.5);
        client.player.setYRot(10.0F);
        ClientSide.tick(client);
        assertEquals(10.0F, client.player.getYRot(), "no effect, no turn");

        player.addEffect(new MobEffectInstance(ModEffects.DIZZY, 200, 0));
        ClientSide.tick(client);
        ClientSide.tick(client);
        // Two ticks with DIZZY take the yaw from 10 to 46, 36 degrees in all, and the head yaw
        // follows to the same value.
        assertEquals(46.0F, client.player.getYRot());
        assertEquals(46.0F, client.player.getYHeadRot());

        player.addEffect(new MobEffectInstance(ModEffects.GOONED, 200, 0));
        ClientSide.tick(client);
        // A further tick with GOONED added leaves the yaw at 46.
        assertEquals(46.0F, client.player.getYRot());
    }
}
