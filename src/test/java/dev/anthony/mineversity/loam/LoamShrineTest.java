/*
 * Checks that attuning to a Loamreach shrine sets where a player respawns. The player uses the
 * shrine, moves 40 blocks away, and the Fabric after-death event is fired by hand. The player is
 * then moved to the overworld and the after-respawn event is fired. The player must end up back in
 * Loamreach on top of the shrine.
 */
package dev.anthony.mineversity.loam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.TestServer;

import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LoamShrineTest {
    @Test
    void anAttunedPlayerWhoDiesNearTheShrineRespawnsAtIt() {
        ServerLevel loamreach = TestServer.server().getLevel(ResourceKey.create(Registries.DIMENSION, Mineversity.id("loamreach")));
        ServerPlayer player = TestServer.player("ShrineKeeper");
        BlockPos shrine = new BlockPos(11300, 70, 0);
        loamreach.setBlock(shrine, LoamBlocks.SHRINE.defaultBlockState(), Block.UPDATE_ALL);
        player.teleportTo(loamreach, shrine.getX() + 2.5, 70, 0.5, Set.of(), 0F, 0F, true);
        // Using the shrine with an empty hand attunes the player; the hit result targets the
        // shrine's top face.
        loamreach.getBlockState(shrine).useWithoutItem(loamreach, player,
                new BlockHitResult(Vec3.atCenterOf(shrine), Direction.UP, shrine, false));

        player.teleportTo(loamreach, shrine.getX() + 40.5, 70, 0.5, Set.of(), 0F, 0F, true);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, loamreach.damageSources().magic());
        ServerLevel overworld = TestServer.server().overworld();
        // The move to the overworld means the after-respawn handler itself must bring the player
        // back to Loamreach.
        player.teleportTo(overworld, 11300.5, 64, 0.5, Set.of(), 0F, 0F, true);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, false);
        assertEquals(loamreach, player.level());
        // The expected spot is the middle of the shrine's top face: (11300.5, 71, 0.5).
        assertEquals(new Vec3(shrine.getX() + 0.5, shrine.getY() + 1, shrine.getZ() + 0.5), player.position());
    }
}
