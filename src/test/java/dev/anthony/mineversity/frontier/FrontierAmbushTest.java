package dev.anthony.mineversity.frontier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

import org.junit.jupiter.api.Test;

class FrontierAmbushTest {
    private static void biome(ServerPlayer player, String biome) {
        ServerLevel level = (ServerLevel) player.level();
        Holder<Biome> holder = level.registryAccess().lookupOrThrow(Registries.BIOME).get(Identifier.parse(biome)).orElseThrow();
        level.getChunk(player.blockPosition()).fillBiomesFromNoise((x, y, z) -> holder);
    }

    @Test
    void anAmbushIsRefusedUnlessTheTargetIsADebtorInOpenCountryAndTheTierHasAParty() {
        ServerPlayer admin = TestServer.player("AmbushCollector");
        TestServer.server().getPlayerList().op(admin.getGameProfile());
        ServerPlayer debtor = TestServer.player("AmbushDebtor");
        debtor.teleportTo(-20700.5, 80, 0.5);
        biome(debtor, "minecraft:desert");
        assertEquals(List.of("Not in debt."), TestServer.run(admin, "frontieradmin ambush AmbushDebtor 1"));

        LoreService.save(debtor, LoreService.get(debtor).withDebt(2000));
        biome(debtor, "minecraft:cold_ocean");
        assertEquals(List.of("Wrong biome."), TestServer.run(admin, "frontieradmin ambush AmbushDebtor 1"));

        // Parties are authored per tier in frontier/ambush_party; tier 0 has none.
        biome(debtor, "minecraft:desert");
        assertEquals(List.of("That tier has no ambush party."), TestServer.run(admin, "frontieradmin ambush AmbushDebtor 0"));
    }
}
