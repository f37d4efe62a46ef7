/*
 * Runs Nimbrel arena encounters on the overworld. A helper builds a LoamArena controller from a
 * lair template and an advancement id. Each test then places blocks or a player near it and
 * advances server ticks until the arena's fight state changes. The tests cover the storm wall
 * gate, the siren boss from waking to its sigil drop, and a core bell still passing damage to its
 * queen after a save and load. Each test works at its own far-off x coordinate.
 */
package dev.anthony.mineversity.nimbrel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;
import dev.anthony.mineversity.loam.LoamBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

class NimbrelArenaTest {
    @Test
    void theStormWallPartsOnceThreeSocketsAreFilled() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(10800, 64, 0);
        LoamArena arena = arena(level, pos, "nimbrel/storm_wall", "mineversity:nimbrel/storm_wall");
        ServerPlayer player = TestServer.player("WallBreaker");
        // The player stands 3.5 blocks east of the controller and is expected to receive the
        // wall's advancement and message.
        player.teleportTo(pos.getX() + 3.5, 64, 0.5);
        // Two filled sockets go three blocks north of the controller, at east offsets 0 and 3; the
        // third, at east 6, comes later.
        for (int i = 0; i < 2; i++)
            level.setBlock(pos.north(3).east(i * 3), NimbrelBlocks.SOCKET.defaultBlockState().setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
        // Even after 100 ticks the arena stays dormant with only two sockets filled.
        TestServer.tick(100);
        assertEquals("dormant", arena.fightState(), "two sigils are not enough");

        level.setBlock(pos.north(3).east(6), NimbrelBlocks.SOCKET.defaultBlockState().setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
        TestServer.tick(80);
        assertEquals("gate_open", arena.fightState());
        assertTrue(NimbrelPlay.gateOpen(level));
        assertTrue(LoamArena.has(player, "mineversity:nimbrel/storm_wall"));
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().equals("The storm wall opens.")));
    }

    @Test
    void theSirenWakesForAPlayerAndDropsItsSigilWhenSlain() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos pos = new BlockPos(10900, 64, 0);
        LoamArena arena = arena(level, pos, "nimbrel/lair_2", "mineversity:nimbrel/siren");
        ServerPlayer player = TestServer.player("SirenHunter");
        player.teleportTo(pos.getX() + 3.5, 64, 0.5);
        // Ten ticks with a player nearby are expected to take the lair to active and spawn its
        // tracked boss.
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        // trackedBoss gives the id of the entity the arena follows, and looking it up proves the
        // boss exists in the level.
        Entity boss = level.getEntity(arena.trackedBoss());
        assertNotNull(boss);
        assertEquals(NimbrelMobs.Kind.SIREN, ((NimbrelMob) boss).kind());

        // Hits of 15 damage from a player source continue until the boss dies; the cap of 100 ends
        // the loop if it never does, and the next assertion then fails.
        for (int i = 0; i < 100 && boss.isAlive(); i++) boss.hurtServer(level, level.damageSources().playerAttack(player), 15f);
        assertFalse(boss.isAlive());
        // The arena moves to defeated on a later tick, not at the moment of the kill.
        TestServer.tick(10);
        assertEquals("defeated", arena.fightState());
        Item sigil = BuiltInRegistries.ITEM.getValue(Mineversity.id("sigil_galeblossom_siren"));
        // Counts inventory slots holding the sigil rather than items, so exactly one slot must
        // contain it.
        int held = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            held += player.getInventory().getItem(i).is(sigil) ? 1 : 0;
        assertEquals(1, held);
    }

    @Test
    void aCoreBellStillFeedsItsQueenAfterAReload() {
        ServerLevel level = TestServer.server().overworld();
        // The queen and the bell stand four blocks apart, both at y 80.
        NimbrelMob queen = NimbrelMobs.spawn(NimbrelMobs.Kind.AURELLE, level, 11000.5, 80, 0.5);
        NimbrelMob bell = NimbrelMobs.spawn(NimbrelMobs.Kind.BELL, level, 11004.5, 80, 0.5);
        bell.ownQueen(queen.getUUID());
        bell.markCore(true);
        // The bell is written out without its type id and then discarded, so the entity created
        // below comes only from the saved data.
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        bell.saveWithoutId(saved);
        bell.discard();
        Entity loaded = EntityType.create(bell.getType(), TagValueInput.create(ProblemReporter.DISCARDING,
                level.registryAccess(), saved.buildResult()), level, EntitySpawnReason.TRIGGERED).orElseThrow();
        level.addFreshEntity(loaded);
        float health = queen.getHealth();
        // A bell marked core passes damage to its queen: the 5 magic damage must show on the
        // queen's health, within a small float tolerance.
        assertTrue(loaded.hurtServer(level, level.damageSources().magic(), 5f));
        assertEquals(health - 5f, queen.getHealth(), 1.0E-4);
    }

    /**
     * Builds the controller's config tag from the lair template path and the advancement id, and
     * has TestServer.arena place the controller at pos.
     */
    private static LoamArena arena(ServerLevel level, BlockPos pos, String lair, String advancement) throws Exception {
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", lair);
        tag.putString("advancement", advancement);
        return TestServer.arena(level, pos, tag);
    }
}
