/*
 * Calls hazard block hooks directly on a test player. Demon fire's entityInside is expected to
 * give the demon fire effect. Scorch's stepOn is expected to leave a sneaking player unhurt and to
 * take one health point otherwise. The steam vent is expected to do nothing at tick 20 of a
 * 60-tick game time cycle and to set an upward speed of 0.6 at tick 0. Using a shrinkshroom is
 * expected to remove it and give the tiny effect at amplifier 0.
 */
package dev.anthony.mineversity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HazardBlocksTest {
    @Test
    void demonFireSetsThoseInsideAlightAndScorchBurnsOnlyCarelessFeet() {
        ServerPlayer walker = TestServer.player("ScorchWalker");
        ServerLevel level = walker.level();
        BlockPos fire = new BlockPos(16700, 100, 0);
        level.setBlock(fire, PurgatoryBlocks.DEMON_FIRE.defaultBlockState(), Block.UPDATE_ALL);
        level.getBlockState(fire).entityInside(level, fire, walker);
        assertNotNull(walker.getEffect(ModEffects.DEMON_FIRE));

        BlockPos scorch = fire.east(2);
        level.setBlock(scorch, VolcanoAndSkyBlocks.SCORCH.defaultBlockState(), Block.UPDATE_ALL);
        float health = walker.getHealth();
        // Sneaking is set through the shift-key flag, which is what scorch is expected to check.
        walker.setShiftKeyDown(true);
        VolcanoAndSkyBlocks.SCORCH.stepOn(level, scorch, level.getBlockState(scorch), walker);
        assertEquals(health, walker.getHealth(), 1e-4);
        walker.setShiftKeyDown(false);
        VolcanoAndSkyBlocks.SCORCH.stepOn(level, scorch, level.getBlockState(scorch), walker);
        // The unguarded step costs exactly 1.0 health, compared within 1e-4.
        assertEquals(health - 1.0F, walker.getHealth(), 1e-4);
    }

    @Test
    void steamVentThrowsUpOnlyWhilePuffingAndAShrinkshroomIsEatenFromTheGround() {
        ServerPlayer jumper = TestServer.player("VentJumper");
        ServerLevel level = jumper.level();
        BlockPos vent = new BlockPos(16710, 100, 0);
        level.setBlock(vent, VolcanoAndSkyBlocks.STEAM_VENT.defaultBlockState(), Block.UPDATE_ALL);
        while (level.getGameTime() % 60L != 20L) TestServer.server().tickServer();
        // Zeroing the velocity first means any upward speed after stepOn must come from the vent.
        jumper.setDeltaMovement(Vec3.ZERO);
        VolcanoAndSkyBlocks.STEAM_VENT.stepOn(level, vent, level.getBlockState(vent), jumper);
        assertEquals(0.0, jumper.getDeltaMovement().y, 1e-9, "quiet for two seconds in three");
        while (level.getGameTime() % 60L != 0L) TestServer.server().tickServer();
        VolcanoAndSkyBlocks.STEAM_VENT.stepOn(level, vent, level.getBlockState(vent), jumper);
        assertEquals(0.6, jumper.getDeltaMovement().y, 1e-9);

        BlockPos shroom = vent.east(2);
        level.setBlock(shroom, ModBlocks.SHRINKSHROOM.defaultBlockState(), Block.UPDATE_ALL);
        ((ShrinkshroomBlock) ModBlocks.SHRINKSHROOM).useWithoutItem(level.getBlockState(shroom), level, shroom, jumper, null);
        assertTrue(level.getBlockState(shroom).isAir());
        // getEffect returning null would fail here too, so this also checks that the tiny effect
        // was applied.
        assertEquals(0, jumper.getEffect(ModEffects.TINY).getAmplifier());
    }
}
