/*
 * Exercises the post-dragon elementals through direct calls: doHurtTarget against fresh test
 * players checks each element's extra harm, a run of live server ticks checks that a flyer reaches
 * its target, and checkSpawnRules checks when spawns are allowed. The elemental and victim helpers
 * put a mob and a player one block apart on x at y 64, so a hit lands without any movement. Each
 * test works at its own x, which keeps its blocks and entities apart from the other tests.
 */
package dev.anthony.mineversity.entity.elemental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class PostDragonElementalTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    /**
     * Creates the mob but does not add it to the level, so it runs no AI unless a test adds it; it
     * stands at the given x on y 64 with z 0.5.
     */
    private static PostDragonElemental elemental(EntityType<PostDragonElemental> type, double x) {
        PostDragonElemental mob = type.create(LEVEL, EntitySpawnReason.COMMAND);
        mob.setPos(x, 64.0, 0.5);
        return mob;
    }

    /**
     * Puts the named test player one block further along x than an elemental made with the same x,
     * so a push away from the elemental shows as positive x velocity.
     */
    private static ServerPlayer victim(String name, double x) {
        ServerPlayer player = TestServer.player(name);
        player.teleportTo(x + 1.0, 64.0, 0.5);
        return player;
    }

    @Test
    void iceBlowsSlowAndFreezeUpToACap() {
        PostDragonElemental rimeshard = elemental(ModEntities.RIMESHARD, 22000.5);
        ServerPlayer player = victim("RimeVictim", 22000.5);
        // Three hits at 4 each take a 20-health player down to 8, and each call must report a
        // landed hit.
        for (int i = 0; i < 3; i++) assertTrue(rimeshard.doHurtTarget(LEVEL, player));
        assertEquals(20.0F - 3 * 4.0F, player.getHealth());
        // Slowness amplifier 1 is the level present after the third blow.
        assertEquals(1, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertEquals(280, player.getTicksFrozen(), "140 a hit, capped at 280");
        // canFreeze reports false for this elemental, so it cannot be frozen itself.
        assertFalse(rimeshard.canFreeze());
    }

    @Test
    void electricWaterAndFireBlowsAddTheirOwnHarm() {
        ServerPlayer shocked = victim("VoltVictim", 22010.5);
        assertTrue(elemental(ModEntities.VOLTLOP, 22010.5).doHurtTarget(LEVEL, shocked));
        // Voltlop deals 4 plus 2 more, leaving 14 health, and gives Slowness at amplifier 3.
        assertEquals(20.0F - 4.0F - 2.0F, shocked.getHealth());
        assertEquals(3, shocked.getEffect(MobEffects.SLOWNESS).getAmplifier());

        ServerPlayer soaked = victim("GustVictim", 22020.5);
        // Starting from 10 air, one Gusthull hit leaves -20, a drop of 30; its damage is 5 plus 2,
        // leaving 13 health.
        soaked.setAirSupply(10);
        assertTrue(elemental(ModEntities.GUSTHULL, 22020.5).doHurtTarget(LEVEL, soaked));
        assertEquals(20.0F - 5.0F - 2.0F, soaked.getHealth());
        assertEquals(-20, soaked.getAirSupply());
        assertTrue(soaked.getDeltaMovement().x > 0.0, "knocked away from the elemental");

        ServerPlayer burnt = victim("KilnVictim", 22030.5);
        PostDragonElemental kilnback = elemental(ModEntities.KILNBACK, 22030.5);
        assertTrue(kilnback.doHurtTarget(LEVEL, burnt));
        // One Kilnback hit sets 100 fire ticks; the last three checks cover fire immunity, no
        // water breathing for Kilnback and water breathing for Gusthull.
        assertEquals(100, burnt.getRemainingFireTicks());
        assertTrue(kilnback.fireImmune());
        assertFalse(kilnback.canBreatheUnderwater());
        assertTrue(elemental(ModEntities.GUSTHULL, 22020.5).canBreatheUnderwater());
    }

    @Test
    void aFlyingElementalCrossesAGapToItsTarget() {
        // Only one stone block is placed, under the rimeshard, and the player waits five blocks
        // further along x.
        LEVEL.setBlockAndUpdate(new BlockPos(22050, 63, 0), Blocks.STONE.defaultBlockState());
        PostDragonElemental rimeshard = elemental(ModEntities.RIMESHARD, 22050.5);
        // Unlike in the hit tests, the mob is added to the level so that the 100 server ticks run
        // its AI and movement; it is discarded afterwards so it cannot go on acting during later
        // tests.
        LEVEL.addFreshEntity(rimeshard);
        ServerPlayer player = victim("GapVictim", 22055.5);
        rimeshard.setTarget(player);
        TestServer.tick(100);
        rimeshard.discard();
        assertTrue(player.getHealth() < 20.0F, "flew over the gap and struck");
    }

    @Test
    void naturalSpawnsWaitForTheDragonWhileSpawnersDoNot() {
        BlockPos pos = new BlockPos(22040, 64, 0);
        LEVEL.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        RandomSource random = RandomSource.create();
        // dragonKilled reports false here, and with it the NATURAL and CHUNK_GENERATION reasons
        // are refused on stone, while SPAWNER is accepted even five blocks up in the air.
        assertFalse(PostDragonElemental.dragonKilled(TestServer.server()));
        assertFalse(PostDragonElemental.checkSpawnRules(ModEntities.LAMPLURK, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        assertFalse(PostDragonElemental.checkSpawnRules(ModEntities.LAMPLURK, LEVEL, EntitySpawnReason.CHUNK_GENERATION, pos, random));
        assertTrue(PostDragonElemental.checkSpawnRules(ModEntities.LAMPLURK, LEVEL, EntitySpawnReason.SPAWNER, pos.above(5), random));
    }
}
