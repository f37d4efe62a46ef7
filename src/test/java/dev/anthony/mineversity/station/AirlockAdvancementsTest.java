/*
 * Checks that a sealed airlock block lets through a player who holds two vanilla advancements,
 * killing the dragon and summoning the wither. The test places the airlock, awards the one named
 * criterion of each advancement, and calls the block's useWithoutItem directly with a hit on the
 * north face. It then expects SUCCESS and the player moved to the centre of the block on the
 * airlock's +z side.
 */
package dev.anthony.mineversity.station;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AirlockAdvancementsTest {
    @Test
    void theAirlockLetsThroughAPlayerWhoKilledTheDragonAndSummonedTheWither() {
        ServerPlayer crew = TestServer.player("ProvenCrew");
        ServerLevel level = crew.level();
        BlockPos airlock = new BlockPos(15940, 100, 0);
        // The airlock is placed at a far x that other tests do not use.
        level.setBlock(airlock, StationBlocks.SEALED_AIRLOCK.defaultBlockState(), Block.UPDATE_ALL);
        var advancements = TestServer.server().getAdvancements();
        // Each advancement is completed by awarding its criterion by name, so the player has both
        // without doing either deed.
        crew.getAdvancements().award(advancements.get(Identifier.withDefaultNamespace("end/kill_dragon")), "killed_dragon");
        crew.getAdvancements().award(advancements.get(Identifier.withDefaultNamespace("nether/summon_wither")), "summoned");

        // Calling useWithoutItem directly checks the block's own decision without going through
        // the game's interaction path.
        assertEquals(InteractionResult.SUCCESS, ((StationBlocks.AirlockBlock) StationBlocks.SEALED_AIRLOCK).useWithoutItem(
                level.getBlockState(airlock), level, airlock, crew, new BlockHitResult(Vec3.atCenterOf(airlock), Direction.NORTH, airlock, false)));
        // airlock z + 1 reaches the next block on the +z side, and + 0.5 puts the player at its
        // centre.
        assertEquals(airlock.getZ() + 1.5, crew.getZ(), 1e-9);
    }
}
