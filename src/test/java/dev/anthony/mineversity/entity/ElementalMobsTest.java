/*
 * Checks the frost walker, charred, ice spirit and leavze mobs: their melee effects, their drops,
 * where they may spawn, and the ice spirit's and leavze's ranged behaviour. A generic helper
 * creates any mob type at height 64 and adds it to the shared overworld. A second helper counts
 * dropped items of one kind around a given x. Most behaviour is driven by calling doHurtTarget or
 * aiStep directly rather than ticking the server, so each step can be counted exactly.
 */
package dev.anthony.mineversity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.world.DeeperCaves;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class ElementalMobsTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    private static <T extends Mob> T mob(EntityType<T> type, double x) {
        T mob = type.create(LEVEL, EntitySpawnReason.COMMAND);
        mob.setPos(x, 64.0, 0.5);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    /**
     * Counts items of one kind in a box 4 blocks wide along x, from y 62 to 67 and from z -2 to 3.
     * Mobs are placed 10 or more blocks apart, so the boxes do not overlap. For example, x 22300.5
     * covers 22298.5 to 22302.5, while 22310.5 starts at 22308.5.
     */
    private static List<ItemEntity> drops(double x, Item item) {
        return LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(x - 2, 62, -2, x + 2, 67, 3), e -> e.getItem().is(item));
    }

    @Test
    void frostWalkersChillAndCharredBurnTheirTargetsAndEachDropsItsOwnExtra() {
        ServerPlayer chilled = TestServer.player("FrostWalkerVictim");
        ElementalWalker frost = mob(ElementalMobs.FROST_WALKER, 22300.5);
        // A frost walker's blow takes 4 health, 20 to 16, and adds ICY and slowness but sets no
        // fire.
        assertTrue(frost.doHurtTarget(LEVEL, chilled));
        assertEquals(20.0F - 4.0F, chilled.getHealth());
        assertTrue(chilled.hasEffect(ModEffects.ICY));
        assertTrue(chilled.hasEffect(MobEffects.SLOWNESS));
        assertEquals(0, chilled.getRemainingFireTicks());

        ServerPlayer burnt = TestServer.player("CharredVictim");
        ElementalWalker charred = mob(ElementalMobs.CHARRED, 22310.5);
        assertTrue(charred.doHurtTarget(LEVEL, burnt));
        // A charred blow sets 60 fire ticks instead and adds no ICY.
        assertEquals(60, burnt.getRemainingFireTicks());
        assertFalse(burnt.hasEffect(ModEffects.ICY));

        // A 100-point player attack kills each walker. The drop checks then expect one snowball by
        // the frost walker, one coal by the charred, and no coal by the frost walker.
        frost.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(chilled), 100.0F);
        charred.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(burnt), 100.0F);
        assertEquals(1, drops(22300.5, Items.SNOWBALL).size());
        assertEquals(1, drops(22310.5, Items.COAL).size());
        assertEquals(0, drops(22300.5, Items.COAL).size());
    }

    @Test
    void elementalMobsSpawnOnlyInTheirDimensions() {
        ServerLevel caves = TestServer.server().getLevel(DeeperCaves.LEVEL);
        ServerLevel nether = TestServer.server().getLevel(Level.NETHER);
        BlockPos pos = new BlockPos(22320, 64, 0);
        // The same stone floor is laid at the same spot in all three dimensions, so a check that
        // fails there fails because of the dimension and not because of the ground.
        for (ServerLevel level : List.of(LEVEL, caves, nether)) level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        RandomSource random = RandomSource.create();
        assertFalse(SpawnPlacements.checkSpawnRules(ElementalMobs.FROST_WALKER, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        assertFalse(SpawnPlacements.checkSpawnRules(ElementalMobs.FROST_WALKER, nether, EntitySpawnReason.NATURAL, pos, random));
        assertTrue(SpawnPlacements.checkSpawnRules(ElementalMobs.FROST_WALKER, caves, EntitySpawnReason.NATURAL, pos, random));
        assertTrue(SpawnPlacements.checkSpawnRules(ElementalMobs.CHARRED, nether, EntitySpawnReason.NATURAL, pos, random));
        assertTrue(SpawnPlacements.checkSpawnRules(ElementalMobs.CHARRED, caves, EntitySpawnReason.NATURAL, pos, random));
        assertFalse(SpawnPlacements.checkSpawnRules(ElementalMobs.CHARRED, LEVEL, EntitySpawnReason.NATURAL, pos, random));
        // Fliers are checked 10 blocks above the floor, at y 74, in open air.
        assertTrue(SpawnPlacements.checkSpawnRules(ElementalMobs.ICE_SPIRIT, caves, EntitySpawnReason.NATURAL, pos.above(10), random));
        assertFalse(SpawnPlacements.checkSpawnRules(ElementalMobs.LEAVZE, LEVEL, EntitySpawnReason.NATURAL, pos.above(10), random));
    }

    @Test
    void anIceSpiritFreezesUpToSixWaterSourcesAndShootsAtANearTarget() {
        ElementalFlyer spirit = mob(ElementalMobs.ICE_SPIRIT, 22330.5);
        BlockPos at = spirit.blockPosition();
        // Fills a 5 by 5 layer of water just below the spirit, giving 25 sources, of which exactly
        // 6 must turn to frosted ice after one aiStep.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) LEVEL.setBlockAndUpdate(at.offset(dx, -1, dz), Blocks.WATER.defaultBlockState());
        }
        ServerPlayer target = TestServer.player("IceSpiritTarget");
        // The target is 6 blocks east of the spirit along x, so drifting toward it shows up as
        // positive x motion.
        target.teleportTo(22336.5, 64.0, 0.5);
        spirit.setTarget(target);
        spirit.aiStep();
        int frozen = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (LEVEL.getBlockState(at.offset(dx, -1, dz)).is(Blocks.FROSTED_ICE)) frozen++;
            }
        }
        assertEquals(6, frozen);
        // That same single aiStep must also put exactly one bolt within 3 blocks of the spirit.
        assertEquals(1, LEVEL.getEntitiesOfClass(ElementalBolt.class, new AABB(at).inflate(3)).size());
        assertTrue(spirit.getDeltaMovement().x > 0.0, "drifts toward its target");

        spirit.hurtServer(LEVEL, LEVEL.damageSources().playerAttack(target), 100.0F);
        assertEquals(1, drops(22330.5, Items.SNOWBALL).size());
    }

    @Test
    void aLeavzeTelegraphsThenFiresAVolleyOfThreeLeavesAndRests() {
        ElementalFlyer leavze = mob(ElementalMobs.LEAVZE, 22350.5);
        ServerPlayer target = TestServer.player("LeavzeTarget");
        target.teleportTo(22360.5, 64.0, 0.5);
        leavze.setTarget(target);
        AABB around = new AABB(leavze.blockPosition()).inflate(8);
        int ticks = 0;
        // 61 direct aiStep calls are the telegraph. Shots are counted in a box 8 blocks around the
        // leavze's starting block.
        for (; ticks < 61; ticks++) leavze.aiStep();
        assertEquals(0, LEVEL.getEntitiesOfClass(ElementalShot.class, around).size(), "60 ticks of telegraph first");
        // The next 15 steps must bring the count to exactly 3 shots.
        for (; ticks < 61 + 15; ticks++) leavze.aiStep();
        assertEquals(3, LEVEL.getEntitiesOfClass(ElementalShot.class, around).size());
        // A further 100 steps add no shots, which is the rest between volleys.
        for (; ticks < 61 + 15 + 100; ticks++) leavze.aiStep();
        assertEquals(3, LEVEL.getEntitiesOfClass(ElementalShot.class, around).size(), "then a 100-tick rest");
    }
}
