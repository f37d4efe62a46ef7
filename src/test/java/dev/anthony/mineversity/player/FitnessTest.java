/*
 * Checks the daily fitness counter that is kept in the player's lore flags. The test seeds the
 * flags one credit short of a fifth day and ticks once after a one-block move. It then expects the
 * fifth day and the fitness_speed movement modifier, and one idle tick should take back both the
 * day and the modifier.
 */
package dev.anthony.mineversity.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class FitnessTest {
    @Test
    void movingFillsTheFifthFitnessDayWithItsSpeedPerkAndIdlingTakesItBack() {
        ServerPlayer player = TestServer.player("Jogger");
        player.teleportTo(5000.5, 64, 0.5);
        LoreData data = LoreService.get(player);
        data.flags().putInt("fit_days", 4);
        // One below the credit mark, so the single one-block move on the next tick is enough to
        // fill the fifth day.
        data.flags().putInt("fit_credit", 47_999);
        LoreService.save(player, data);
        // The first tick runs with the player standing still at the start spot, so the move made
        // after it is seen on the following tick.
        TestServer.server().tickServer();

        player.teleportTo(5001.5, 64, 0.5);
        TestServer.server().tickServer();
        assertEquals(5, Fitness.days(player));
        assertTrue(player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(Mineversity.id("fitness_speed")));

        // This tick has no movement, and afterwards the credit is back at exactly its seeded
        // value.
        TestServer.server().tickServer();
        assertEquals(4, Fitness.days(player));
        assertEquals(47_999, LoreService.get(player).flags().getIntOr("fit_credit", 0));
        assertFalse(player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(Mineversity.id("fitness_speed")));
    }
}
