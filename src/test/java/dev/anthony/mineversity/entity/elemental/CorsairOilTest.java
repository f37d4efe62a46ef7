/*
 * Checks the corsair drake's oil attack. In the first test the drake, which is not added to the
 * level, runs aiStep directly against a target behind a stone wall. It should release three oil
 * globs on its 60th step and no more on the next one. The second test makes a glob hit a player
 * directly, then ticks the oil slick it leaves. The slick burns the player every half second,
 * spares the drake that owns the glob, and burns out after 100 ticks.
 */
package dev.anthony.mineversity.entity.elemental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

class CorsairOilTest {
    private static final ServerLevel LEVEL = TestServer.server().overworld();

    @Test
    void aCorsairDrakeBreathesThreeOilGlobsAtANearTargetAfterItsBreathCooldown() {
        CorsairDrake drake = ModEntities.CORSAIR_DRAKE.create(LEVEL, EntitySpawnReason.COMMAND);
        drake.setPos(23425.5, 64.0, 0.5);
        // Ground under the drake, and a wall that keeps it from walking up to its target; away from other tests'
        // players, whom its own target goal would take instead.
        for (BlockPos floor : BlockPos.betweenClosed(new BlockPos(23423, 63, -2), new BlockPos(23427, 63, 2))) LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The wall at x 23427 is two blocks high and sits between the drake and the target 8
        // blocks east.
        for (BlockPos wall : BlockPos.betweenClosed(new BlockPos(23427, 64, -2), new BlockPos(23427, 65, 2))) LEVEL.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer target = TestServer.player("CorsairBreathTarget");
        target.teleportTo(23433.5, 64.0, 0.5);
        drake.setTarget(target);
        AABB around = new AABB(drake.blockPosition()).inflate(4);
        // Fifty-nine steps give no globs. The 60th gives three, moving east toward the target, and
        // the 61st adds none.
        for (int i = 0; i < 59; i++) drake.aiStep();
        assertEquals(0, LEVEL.getEntitiesOfClass(OilGlob.class, around).size());
        drake.aiStep();
        List<OilGlob> globs = LEVEL.getEntitiesOfClass(OilGlob.class, around);
        assertEquals(3, globs.size());
        assertTrue(globs.getFirst().getDeltaMovement().x > 0.0, "aimed at the target");
        drake.aiStep();
        assertEquals(3, LEVEL.getEntitiesOfClass(OilGlob.class, around).size());
    }

    @Test
    void anOilGlobBurnsWhatItHitsAndLeavesABurningSlickThatSparesDrakes() {
        CorsairDrake drake = ModEntities.CORSAIR_DRAKE.create(LEVEL, EntitySpawnReason.COMMAND);
        drake.setPos(23450.5, 64.0, 0.5);
        LEVEL.addFreshEntity(drake);
        ServerPlayer player = TestServer.player("OilGlobVictim");
        player.teleportTo(23450.5, 64.0, 0.5);
        // The glob is owned by the drake, so the slick it leaves can tell the drake apart from the
        // player.
        OilGlob glob = new OilGlob(ModEntities.OIL_GLOB, LEVEL);
        glob.setOwner(drake);
        glob.setPos(23450.5, 64.0, 0.5);
        LEVEL.addFreshEntity(glob);
        // Calling onHit directly costs the player 4 health, sets 80 fire ticks and removes the
        // glob.
        glob.onHit(new EntityHitResult(player, player.position()));
        assertEquals(20.0F - 4.0F, player.getHealth());
        assertEquals(80, player.getRemainingFireTicks());
        assertTrue(glob.isRemoved());

        OilSlick slick = LEVEL.getEntitiesOfClass(OilSlick.class, new AABB(glob.blockPosition()).inflate(1)).getFirst();
        // The glob's fire is cleared first, so any fire after this point comes from the slick.
        player.clearFire();
        // Ten ticks are half a second. In that time the slick costs 1 more health and sets the
        // player's fire to at least 50 ticks, while the drake stays at 0 fire ticks.
        for (int i = 0; i < 10; i++) slick.tick();
        assertTrue(player.getRemainingFireTicks() >= 50);
        assertEquals(20.0F - 4.0F - 1.0F, player.getHealth(), "one burn each half second");
        assertEquals(0, drake.getRemainingFireTicks());
        // Together with the earlier ten, these ticks make 100, which is five seconds, and after
        // them the slick is gone.
        for (int i = 0; i < 90; i++) slick.tick();
        assertTrue(slick.isRemoved(), "burns out after five seconds");
    }
}
