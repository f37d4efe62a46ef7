/*
 * Checks that each elemental spirit's aura reaches nearby players with its element, and that a
 * dying spirit drops its essence. A helper creates a spirit of the given type at height 64 and
 * adds it to the shared overworld. The aura tests call aiStep once by hand instead of ticking the
 * server, so exactly one pass of the aura is measured.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ElementSpiritTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static ElementSpirit spirit(EntityType<ElementSpirit> type, double x) {
        ElementSpirit spirit = type.create(LEVEL, EntitySpawnReason.COMMAND);
        spirit.setPos(x, 64.0, 0.5);
        LEVEL.addFreshEntity(spirit);
        return spirit;
    }

    @Test
    void eachSpiritsAuraTouchesPlayersWithinSixBlocksWithItsElement() {
        // The fire spirit stands at x 23800.5. This player is 3 blocks from it and the other is 10
        // blocks away, on either side of a six-block reach.
        ServerPlayer burnt = TestServer.player("FireSpiritNeighbour");
        burnt.teleportTo(23803.5, 64.0, 0.5);
        ServerPlayer far = TestServer.player("FireSpiritStranger");
        far.teleportTo(23810.5, 64.0, 0.5);
        spirit(ModEntities.FIRE_SPIRIT, 23800.5).aiStep();
        // One aura pass gives exactly 80 fire ticks to the near player.
        assertEquals(80, burnt.getRemainingFireTicks());
        assertEquals(0, far.getRemainingFireTicks());

        ServerPlayer soaked = TestServer.player("WaterSpiritNeighbour");
        soaked.teleportTo(23841.5, 64.0, 0.5);
        spirit(ModEntities.WATER_SPIRIT, 23840.5).aiStep();
        assertTrue(soaked.hasEffect(ModEffects.WET));
        // The water aura applies WET but not HEAVY.
        assertFalse(soaked.hasEffect(ModEffects.HEAVY));
    }

    @Test
    void aSpiritDiesIntoTheEssenceOfItsElement() {
        ElementSpirit earth = spirit(ModEntities.EARTH_SPIRIT, 23870.5);
        // A 1000-point generic hit kills the spirit at once. The check then expects exactly one
        // earth essence within a block of where it stood.
        earth.hurtServer(LEVEL, LEVEL.damageSources().generic(), 1000.0F);
        assertEquals(1, LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(earth.blockPosition()).inflate(1),
                e -> e.getItem().is(ModItems.BY_ID.get("earth_essence"))).size());
    }
}
