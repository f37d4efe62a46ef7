/*
 * Checks, by running the effect command, that the mod's tiny effect is applied with its particles
 * hidden while a vanilla effect given the same way stays visible.
 */
package dev.anthony.mineversity.effect;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class EffectCommandTest {
    @Test
    void effectGiveTinyShowsNoParticlesWhileOtherEffectsDo() {
        ServerPlayer player = TestServer.player("TinyGiven");
        // Operator status lets the command run; without it the command would be refused and the
        // getEffect calls below would return null.
        TestServer.server().getPlayerList().op(player.getGameProfile());
        TestServer.run(player, "effect give TinyGiven mineversity:tiny 30");
        TestServer.run(player, "effect give TinyGiven minecraft:speed 30");
        assertFalse(player.getEffect(ModEffects.TINY).isVisible());
        assertTrue(player.getEffect(MobEffects.SPEED).isVisible());
    }
}
