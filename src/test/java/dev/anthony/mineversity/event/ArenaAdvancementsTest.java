/*
 * Exercises LoamArena.has and LoamArena.grant on a fresh player: has starts out false, turns true
 * after grant, and stays true after a second grant. A different sigil and an unknown id both read
 * false, so has returns false instead of failing for an id it does not know.
 */
package dev.anthony.mineversity.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The arenas reward a boss's sigil only on the first win: they check the shipped advancement before granting it. */
class ArenaAdvancementsTest {
    @Test
    void anArenaAdvancementIsGrantedOnceAndARepeatWinIsToldApart() {
        ServerPlayer player = TestServer.player("Champion");
        String sigil = "mineversity:loamreach/sigil_ommu";
        assertFalse(LoamArena.has(player, sigil));
        LoamArena.grant(player, sigil);
        assertTrue(LoamArena.has(player, sigil));
        LoamArena.grant(player, sigil);
        assertTrue(LoamArena.has(player, sigil));
        assertFalse(LoamArena.has(player, "mineversity:loamreach/sigil_gnawroot"));
        assertFalse(LoamArena.has(player, "mineversity:loamreach/no_such_arena"));
    }
}
