/*
 * Checks mobs of the hostile families: a sword knight's attack and cooldown, an emberpuff that
 * fights only once hurt, and the spawn rules by ground, water, sky and daylight. A helper creates
 * a mob from a HostileFamilies.Kind at height 64 and adds it to the shared overworld. The attack
 * tests call customServerAiStep directly, so each call is exactly one decision of the mob's AI.
 * The daylight test changes the level's day time and puts it back in a finally block, so other
 * tests that share the level are unaffected.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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

class FamilyHostileTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static FamilyHostile mob(HostileFamilies.Kind kind, double x) {
        FamilyHostile mob = kind.type().create(LEVEL, EntitySpawnReason.COMMAND);
        mob.setPos(x, 64.0, 0.5);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    @Test
    void aSwordKnightStrikesANearPlayerThenWaitsOutItsCooldownAndDropsANugget() {
        FamilyHostile knight = mob(HostileFamilies.Kind.SWORD_KNIGHT, 22400.5);
        ServerPlayer player = TestServer.player("SwordKnightFoe");
        player.teleportTo(22401.5, 64.0, 0.5);
        // With the player one block away, a single AI step both picks the player as target and
        // strikes for 6, taking health from 20 to 14.
        knight.customServerAiStep(LEVEL);
        assertSame(player, knight.getTarget());
        assertEquals(20.0F - 6.0F, player.getHealth());
        // An immediate second step deals no damage, because the knight is still waiting out its
        // cooldown.
        knight.customServerAiStep(LEVEL);
        assertEquals(20.0F - 6.0F, player.getHealth(), "24 ticks between blows");

        // The knight is killed by a player attack, and exactly one iron nugget must lie within 2
        // blocks.
        knight.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 100.0F);
        assertEquals(1, LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(knight.blockPosition()).inflate(2),
                e -> e.getItem().is(Items.IRON_NUGGET)).size());
    }

    @Test
    void anEmberpuffIgnoresPlayersUntilHurtThenTurnsAngryOnItsAttacker() {
        FamilyHostile scarfy = mob(HostileFamilies.Kind.SCARFY, 22430.5);
        ServerPlayer player = TestServer.player("EmberpuffPoker");
        player.teleportTo(22431.5, 64.0, 0.5);
        // The scarfy takes no target on its own, even with a player one block away.
        scarfy.customServerAiStep(LEVEL);
        assertNull(scarfy.getTarget());
        assertEquals(20.0F, player.getHealth());

        // One point of player damage makes it angry and targets the attacker. Its next AI step
        // then takes 4 health, 20 to 16.
        scarfy.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(player), 1.0F);
        assertTrue(scarfy.angry());
        assertSame(player, scarfy.getTarget());
        scarfy.customServerAiStep(LEVEL);
        assertEquals(20.0F - 4.0F, player.getHealth());
    }

    @Test
    void spawnsNeedAirAndGroundExceptFliersWhileShootyMayFloatOnWater() {
        RandomSource random = RandomSource.create();
        // pos sits on stone, wet sits on a water block, and sky is at y 90, where this test places
        // nothing below. The spawn reason is spawn-egg use.
        BlockPos pos = new BlockPos(22460, 64, 0);
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        BlockPos wet = new BlockPos(22462, 64, 0);
        LEVEL.setBlockAndUpdate(wet.below(), Blocks.WATER.defaultBlockState());
        BlockPos sky = new BlockPos(22464, 90, 0);
        EntitySpawnReason egg = EntitySpawnReason.SPAWN_ITEM_USE;
        assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, egg, pos, random));
        assertFalse(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, egg, sky, random));
        // pos.below() is the stone block itself, which is solid, so the knight may not spawn
        // there.
        assertFalse(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, egg, pos.below(), random), "not inside a block");
        assertFalse(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, egg, wet, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SHOOTY.type(), LEVEL, egg, wet, random));
        assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SOARAR.type(), LEVEL, egg, sky, random));
        // The legacy entity type must pass the same sky check as the current one.
        assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SOARAR.legacyType(), LEVEL, egg, sky, random), "the legacy alias shares the rules");
    }

    @Test
    void byDayANaturalSpawnNeedsARoofUnlessItIsScarfy() {
        RandomSource random = RandomSource.create();
        BlockPos open = new BlockPos(22470, 64, 0);
        BlockPos roofed = new BlockPos(22472, 64, 0);
        LEVEL.setBlockAndUpdate(open.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(roofed.below(), Blocks.STONE.defaultBlockState());
        LEVEL.setBlockAndUpdate(roofed.above(2), Blocks.STONE.defaultBlockState());
        // Keeps the current day time so the finally block can restore it even when an assertion
        // fails.
        long time = LEVEL.getDayTime();
        try {
            // A day time of 6000 is midday. The roofed spot has stone two blocks above it, while
            // the open spot has nothing over it.
            LEVEL.setDayTime(6000L);
            EntitySpawnReason natural = EntitySpawnReason.NATURAL;
            assertFalse(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, natural, open, random));
            assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SWORD_KNIGHT.type(), LEVEL, natural, roofed, random));
            assertTrue(SpawnPlacements.checkSpawnRules(HostileFamilies.Kind.SCARFY.type(), LEVEL, natural, open, random));
        } finally {
            LEVEL.setDayTime(time);
        }
    }
}
