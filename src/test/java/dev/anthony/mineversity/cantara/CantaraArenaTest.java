/*
 * Runs Cantara lairs through LoamArena controllers built by arena(), which writes the lair, boss
 * and advancement ids into a tag, lays a stone floor and passes both to TestServer.arena. The
 * tests move a player in, tick the server, and read the arena's fightState strings ("dormant",
 * "active", "defeated", "gate_open") along with its tracked boss and CantaraTune. They cover the
 * colossus kill, which opens a gate and gives its sigil once; the glass choir's revive rule; a
 * seeded revive fraction; the shatterwing's knuckles; and a hall that waits for the overture gate.
 * kill, marker and count are shared helpers for beating a mob, placing tagged markers and counting
 * inventory slots.
 */
package dev.anthony.mineversity.cantara;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.loam.LoamArena;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CantaraArenaTest {
    @Test
    void killingTheColossusSettlesItsLairOnceOpensTheGatesAndGivesTheSigil() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(25000, 64, 0);
        // This lair names both a boss entity id and the advancement to grant on a win.
        LoamArena arena = arena(level, controller, "cantara/lair_1", "mineversity:tuning_fork_colossus",
                "mineversity:cantara/sigil_colossus");
        // The gate block sits one block up and 8 along z from the controller, near enough to be
        // removed on the win.
        BlockPos gate = controller.offset(0, 1, 8);
        level.setBlock(gate, CantaraBlocks.GATE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TestServer.player("Colossal");
        player.setPermanentlyInvulnerable(true); // the bosses now fight back; this test is about the arena's bookkeeping
        player.teleportTo(25003.5, 64, 0.5);
        // Ten ticks with the player inside the lair are enough to start the fight and spawn the
        // boss.
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        // trackedBoss gives the UUID of the spawned boss, which is looked up in the level.
        Entity boss = level.getEntity(arena.trackedBoss());
        assertNotNull(boss);

        // Credit goes to players present for 200 ticks of the fight (the stand-in removes a
        // killed mob at once, so the boss's own list of damagers is gone by the next step).
        TestServer.tick(200);
        // The kill is credited to the player because kill uses a player attack damage source.
        kill(level, player, (LivingEntity) boss);
        TestServer.tick(30);
        assertEquals("defeated", arena.fightState());
        // The gate placed before the fight is gone after the win.
        assertTrue(level.getBlockState(gate).isAir());
        assertTrue(LoamArena.has(player, "mineversity:cantara/sigil_colossus"));
        // count counts slots, so 1 means exactly one slot holds the sigil.
        assertEquals(1, count(player, "sigil_tuning_fork_colossus"));
        // Thirty more ticks in the defeated state must not grant a second sigil.
        TestServer.tick(30);
        assertEquals(1, count(player, "sigil_tuning_fork_colossus"), "settled once");
    }

    @Test
    void theGlassChoirRevivesAFallenSingerUnlessAllThreeFallTogether() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(25100, 64, 0);
        // The boss id is empty; this lair's three singers are placed at the markers below.
        LoamArena arena = arena(level, controller, "cantara/lair_2", "", "mineversity:cantara/sigil_glass_choir");
        // Each voice gets a marker tagged with its name, 6 blocks apart on a row 6 along z, added
        // before the player arrives so they exist when the fight starts.
        marker(level, controller.offset(-6, 0, 6), "mv_choir_soprano");
        marker(level, controller.offset(0, 0, 6), "mv_choir_alto");
        marker(level, controller.offset(6, 0, 6), "mv_choir_bass");
        ServerPlayer player = TestServer.player("Chorister");
        player.setPermanentlyInvulnerable(true); // the bosses now fight back; this test is about the arena's bookkeeping
        player.teleportTo(25100.5, 64, -3.5);
        TestServer.tick(10);
        assertEquals("active", arena.fightState());
        // The tune holds the live singers' UUIDs and is read again after a revive, when the
        // soprano field changes.
        CantaraTune tune = arena.cantaraTune();
        // The first soprano's UUID is kept so the test can show a new entity took its place.
        UUID soprano = tune.soprano;

        kill(level, player, (LivingEntity) level.getEntity(soprano));
        TestServer.tick(120); // the 100-tick link window runs out with two singers alive
        assertTrue(TestServer.texts(player).contains("The choir sings a fallen voice back!"));
        assertNotEquals(soprano, tune.soprano);
        LivingEntity revived = (LivingEntity) level.getEntity(tune.soprano);
        // The revived singer comes back at half its max health.
        assertEquals(revived.getMaxHealth() * 0.5f, revived.getHealth(), 1e-3);
        assertEquals("active", arena.fightState());

        TestServer.tick(80);
        // All three singers die within one tick, well inside the link window, so none is revived
        // and the fight ends.
        for (UUID singer : new UUID[] { tune.soprano, tune.alto, tune.bass }) kill(level, player, (LivingEntity) level.getEntity(singer));
        TestServer.tick(20);
        assertEquals("defeated", arena.fightState());
        // One sigil is granted, matching the choir's advancement.
        assertEquals(1, count(player, "sigil_glass_choir"));
    }

    @Test
    void aSeededTuningValueKeepsItsFraction() {
        // revive_hp_fraction is the key seed reads for the revive fraction.
        CompoundTag tag = new CompoundTag();
        tag.putDouble("revive_hp_fraction", 0.25);
        CantaraTune tune = new CantaraTune();
        // The tag is wrapped as a value input with a discarding problem reporter and no lookup
        // provider.
        tune.seed("cantara/lair_2", TagValueInput.create(ProblemReporter.DISCARDING, null, tag));
        // 0.25 is exact in binary, so exact equality on the double is sound.
        assertEquals(0.25, tune.reviveFraction);
    }

    @Test
    void breakingAWingsThreeKnucklesGroundsTheShatterwingUntilItsKnucklesRegrow() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos controller = new BlockPos(25300, 64, 0);
        // No advancement is given; this test checks only the knuckles and grounding.
        LoamArena arena = arena(level, controller, "cantara/lair_3", "mineversity:shatterwing", "");
        ServerPlayer player = TestServer.player("Wingbreaker");
        player.teleportTo(25303.5, 64, 0.5);
        TestServer.tick(10);
        CantaraMob boss = (CantaraMob) level.getEntity(arena.trackedBoss());
        CantaraTune tune = arena.cantaraTune();

        // knuckle(level, arena, boss, index, damage) returns true when the hit breaks a knuckle at
        // that index.
        assertTrue(CantaraArena.knuckle(level, arena, boss, 0, 20f));
        assertFalse(CantaraArena.knuckle(level, arena, boss, 0, 20f), "already broken");
        // Six knuckles exist, indices 0 to 5, so index 6 is refused.
        assertFalse(CantaraArena.knuckle(level, arena, boss, 6, 20f), "no such knuckle");
        assertTrue(CantaraArena.knuckle(level, arena, boss, 3, 20f));
        // A hit of 19.6 still breaks knuckle 1.
        assertTrue(CantaraArena.knuckle(level, arena, boss, 1, 19.6f));
        // With 0, 1 and 3 broken, the wings hold 0 to 2 and 3 to 5, and each still has one whole
        // knuckle, so the boss stays airborne.
        assertFalse(boss.grounded(), "one knuckle left on each wing");
        // Three broken knuckles give 6 shards within 8 blocks of the controller.
        assertEquals(6, level.getEntitiesOfClass(CantaraMob.class, new AABB(controller).inflate(8),
                mob -> mob.kind() == CantaraMobs.Kind.SHARD).size(), "two shards per broken knuckle");
        // Breaking 2 finishes the first wing, and three broken knuckles on one wing ground the
        // boss.
        assertTrue(CantaraArena.knuckle(level, arena, boss, 2, 20f));
        assertTrue(boss.grounded());
        // The shards home on the player and, all together, can kill him; he has to stay for the fight to go on.
        level.getEntitiesOfClass(CantaraMob.class, new AABB(controller).inflate(16), mob -> mob.kind() == CantaraMobs.Kind.SHARD)
                .forEach(CantaraMob::discard);

        // After 130 ticks the knuckles have regrown: the boss flies again and all six values are
        // back at 20.
        TestServer.tick(130);
        assertFalse(boss.grounded());
        assertArrayEquals(new int[] { 20, 20, 20, 20, 20, 20 }, tune.knuckles);
    }

    @Test
    void theCitadelHallWaitsForTheOvertureGateToOpen() throws Exception {
        ServerLevel level = TestServer.server().overworld();
        BlockPos gate = new BlockPos(25200, 64, 0);
        // The overture arena has no boss and no advancement; its only job here is to open.
        LoamArena overture = arena(level, gate, "cantara/overture_gate", "", "");
        // The hall sits 60 blocks along z and names the advancement for its boss.
        LoamArena hall = arena(level, gate.offset(0, 0, 60), "cantara/citadel_hall", "", "mineversity:cantara/ilune");
        ServerPlayer player = TestServer.player("Maestro");
        // The player stands inside the hall, not at the overture gate.
        player.teleportTo(25200.5, 64, 62.5);
        TestServer.tick(20);
        // Even with the player inside, the hall stays dormant while the overture gate is shut.
        assertEquals("dormant", hall.fightState(), "gate still shut");

        // The notes the gate should hear; each block is set one below, because a click steps the
        // pitch up by one before it's heard.
        int[] heard = { 6, 13, 18 };
        for (int i = 0; i < heard.length; i++) {
            // The three note blocks run east from the gate controller, 2 along z, in playing
            // order.
            BlockPos pos = gate.offset(i + 1, 0, 2);
            level.setBlock(pos, Blocks.NOTE_BLOCK.defaultBlockState().setValue(NoteBlock.NOTE, heard[i] - 1), Block.UPDATE_ALL);
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        }
        TestServer.tick(20);
        // The overture ends in "gate_open", and that alone wakes the hall with the player already
        // inside.
        assertEquals("gate_open", overture.fightState());
        assertEquals("active", hall.fightState());
        assertNotNull(level.getEntity(hall.trackedBoss()), "the Ilune is summoned");
    }

    private static void kill(ServerLevel level, ServerPlayer player, LivingEntity mob) {
        while (mob.isAlive()) mob.hurtServer(level, level.damageSources().playerAttack(player), 50f);
    }

    private static void marker(ServerLevel level, BlockPos at, String tag) {
        // The marker is created with the COMMAND spawn reason, as a summoned marker would be.
        Entity marker = EntityTypes.MARKER.create(level, EntitySpawnReason.COMMAND);
        // The marker is snapped to the block's x and z centre at its floor height, facing yaw and
        // pitch 0.
        marker.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        marker.addTag(tag);
        level.addFreshEntity(marker);
    }

    private static int count(ServerPlayer player, String id) {
        // The id is looked up under the mod's namespace in the item registry.
        Item item = BuiltInRegistries.ITEM.getValue(Mineversity.id(id));
        int n = 0;
        // Counts slots holding the item, not the total item count, so one stack of two would count
        // as 1.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) n += player.getInventory().getItem(i).is(item) ? 1 : 0;
        return n;
    }

    /** Lays the arena data into the controller the way a structure's block entity data does. */
    private static LoamArena arena(ServerLevel level, BlockPos pos, String lair, String boss, String advancement) throws Exception {
        // The same three keys a structure's controller data carries; an empty string leaves that
        // part out, as the tests use it.
        CompoundTag tag = new CompoundTag();
        tag.putString("lair", lair);
        tag.putString("boss", boss);
        tag.putString("advancement", advancement);
        // A floor for the fight, which the lair's template would give.
        for (BlockPos floor : BlockPos.betweenClosed(pos.offset(-16, -1, -16), pos.offset(16, -1, 16))) level.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        return TestServer.arena(level, pos, tag);
    }
}
