/*
 * Checks that AlienRaidDefinitions.pick chooses a raid by the player's dimension: on the overworld
 * it returns the generic race with at least one wave holding spawns, and in the ashkettle
 * dimension it returns the kilnborn race. The kilnborn reward id is then looked up as a loot table
 * to show that it names a table with pools.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class AlienRaidDefinitionsTest {
    @Test
    void earthGetsTheGenericRaidAndAPlanetItsOwnRaceWithItsRewardTable() {
        ServerPlayer player = TestServer.player("Abductee");
        AlienRaidDefinitions.RaidDef earth = AlienRaidDefinitions.pick(player);
        assertEquals("generic", earth.race);
        assertFalse(earth.waves.isEmpty());
        assertFalse(earth.waves.get(0).spawns.isEmpty());

        player.teleportTo(TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("ashkettle"))),
            -20200.5, 80, 0.5, Set.of(), 0, 0, false);
        AlienRaidDefinitions.RaidDef kiln = AlienRaidDefinitions.pick(player);
        assertEquals("kilnborn", kiln.race);
        assertEquals("mineversity:gameplay/alien_raid/kilnborn", kiln.reward);
        // The reward string is parsed as an identifier and resolved through the server's
        // reloadable registries.
        assertFalse(TestServer.server().reloadableRegistries().getLootTable(
            ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(kiln.reward))).getPools().isEmpty());
    }
}
