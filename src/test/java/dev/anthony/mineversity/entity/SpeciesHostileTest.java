/*
 * Checks three SpeciesHostile kinds by driving their server AI step by step against real players
 * in the shared overworld. The two helpers place a mob or a player on the same row at height 64
 * and z 0.5, so only x changes. Each test works in its own x range so its entities stay clear of
 * other tests. The tests cover the flamer's and bang-bang's attacks, the ringmaster's one-time
 * summon and the loot of that troupe, and which spots each kind's spawn rule accepts.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SpeciesHostileTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates the kind's entity type for a COMMAND spawn and adds it to the level, so that
     * getEntitiesOfClass queries and isRemoved reflect what the AI step does.
     */
    private static SpeciesHostile mob(HostileSpecies.Kind kind, double x) {
        SpeciesHostile mob = kind.type().create(LEVEL, EntitySpawnReason.COMMAND);
        mob.setPos(x, 64.0, 0.5);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    /**
     * TestServer.player supplies the named player and the helper only moves it onto the mob row.
     * Health starts at 20, which the damage assertions subtract from.
     */
    private static ServerPlayer player(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        player.teleportTo(x, 64.0, 0.5);
        return player;
    }

    @Test
    void aBlazeMoteScorchesAndAFusemissileBlastsEveryoneNearOnceThenIsGone() {
        // The flamer is one block west of its victim, and a single AI step should cost 4 health
        // and set 60 fire ticks.
        SpeciesHostile flamer = mob(HostileSpecies.Kind.FLAMER, 22500.5);
        ServerPlayer scorched = player("BlazeMoteVictim", 22501.5);
        flamer.customServerAiStep(LEVEL);
        assertEquals(20.0F - 4.0F, scorched.getHealth());
        assertEquals(60, scorched.getRemainingFireTicks());

        // One victim stands one block east and the other 1.5 blocks west, so the blast has to
        // reach both sides of the mob.
        SpeciesHostile missile = mob(HostileSpecies.Kind.BANG_BANG, 22530.5);
        ServerPlayer first = player("FusemissileVictimA", 22531.5);
        ServerPlayer second = player("FusemissileVictimB", 22529.0);
        missile.customServerAiStep(LEVEL);
        assertEquals(20.0F - 6.0F, first.getHealth());
        assertEquals(20.0F - 6.0F, second.getHealth());
        // After the blast step, seven more steps leave the mob in place and the eighth removes it.
        // The health checks that follow show that those later steps add no second blast.
        for (int i = 0; i < 7; i++) missile.customServerAiStep(LEVEL);
        assertFalse(missile.isRemoved());
        missile.customServerAiStep(LEVEL);
        assertTrue(missile.isRemoved(), "gone 8 ticks after the blast");
        assertEquals(20.0F - 6.0F, first.getHealth(), "the blast lands once");
    }

    @Test
    void theRingmasterCallsItsTroupeOnceAndItsTroupeDropsItsOwnLoot() {
        SpeciesHostile ringmaster = mob(HostileSpecies.Kind.RINGMASTER, 22560.5);
        ServerPlayer player = player("RingmasterFoe", 22561.5);
        // The block box around the ringmaster is grown by 4 in each direction, and that region
        // counts the summoned troupe.
        AABB ring = new AABB(ringmaster.blockPosition()).inflate(4);
        ringmaster.customServerAiStep(LEVEL);
        assertEquals(20.0F - 6.0F, player.getHealth());
        assertEquals(2, LEVEL.getEntitiesOfClass(SpeciesHostile.class, ring, m -> m.getType() == HostileSpecies.Kind.NEEDLEMOUSE.type()).size());
        assertEquals(1, LEVEL.getEntitiesOfClass(SpeciesHostile.class, ring, m -> m.getType() == HostileSpecies.Kind.GLUTTONHAM.type()).size());
        ringmaster.customServerAiStep(LEVEL);
        // The count of 4 is the ringmaster, two needlemice and one gluttonham. A second step adds
        // no new troupe.
        assertEquals(4, LEVEL.getEntitiesOfClass(SpeciesHostile.class, ring).size(), "the troupe is called once");

        SpeciesHostile ham = LEVEL.getEntitiesOfClass(SpeciesHostile.class, ring, m -> m.getType() == HostileSpecies.Kind.GLUTTONHAM.type()).getFirst();
        // 100 damage from a player attack is expected to kill the ham. The check then looks for
        // exactly one porkchop drop within a block of it.
        ham.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 100.0F);
        assertEquals(1, LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(ham.blockPosition()).inflate(1),
                e -> e.getItem().is(Items.PORKCHOP)).size());
    }

    @Test
    void spawnsFollowEachKindsFooting() {
        RandomSource random = RandomSource.create();
        EntitySpawnReason egg = EntitySpawnReason.SPAWN_ITEM_USE;
        BlockPos ground = new BlockPos(22590, 64, 0);
        // Stone goes under the ground spot so a mob there stands on a solid block. The sky spot at
        // y 100 has nothing set around it.
        LEVEL.setBlockAndUpdate(ground.below(), Blocks.STONE.defaultBlockState());
        BlockPos pool = new BlockPos(22592, 64, 0);
        LEVEL.setBlockAndUpdate(pool, Blocks.WATER.defaultBlockState());
        BlockPos sky = new BlockPos(22594, 100, 0);
        // SPAWN_ITEM_USE is used to test each kind's placement footing. The last two checks switch
        // to NATURAL, which passes for the flamer in the sky and fails for the acewing at the same
        // spot.
        assertTrue(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.TUSKLING.type(), LEVEL, egg, ground, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.TUSKLING.type(), LEVEL, egg, sky, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.TUSKLING.type(), LEVEL, egg, pool, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.SEALDIVER.type(), LEVEL, egg, pool, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.SEALDIVER.type(), LEVEL, egg, sky, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.PROP_SHARK.type(), LEVEL, egg, pool, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.PROP_SHARK.type(), LEVEL, egg, ground, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.ACEWING.type(), LEVEL, egg, sky, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.ACEWING.type(), LEVEL, egg, pool, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.FLAMER.type(), LEVEL, EntitySpawnReason.NATURAL, sky, random),
                "the fire kinds skip the monster rules");
        assertFalse(SpawnPlacements.checkSpawnRules(HostileSpecies.Kind.ACEWING.type(), LEVEL, EntitySpawnReason.NATURAL, sky, random));
    }
}
