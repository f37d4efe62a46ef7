package dev.anthony.mineversity.block;

import dev.anthony.mineversity.dungeon.BossSpawn;
import dev.anthony.mineversity.dungeon.Dungeons;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The sewer altar's brain: once per second it checks whether a non-spectator player stands
 * within twelve blocks and, if so, tries to spawn the dungeon's boss. A successful spawn marks
 * the altar as awakened, after which it does nothing more.
 */
public final class SewerAltarBlockEntity extends BlockEntity {
    public SewerAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.SEWER_ALTAR_ENTITY, pos, state);
    }

    /** Tries to wake the boss whenever someone is nearby, once per second. */
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  SewerAltarBlockEntity altar) {
        // Server only, and only when game time is a multiple of 20, which is once a second at 20
        // ticks per second.
        if (!(level instanceof ServerLevel server) || server.getGameTime() % 20 != 0) return;

        // An awakened altar returns before scanning players at all.
        if (state.getValue(SewerBossAltarBlock.AWAKENED)) return;

        boolean near = false;
        // Distance is measured from the centre of the altar block.
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;

        for (ServerPlayer player : server.players()) {
            // Compares squared distances against 144 to avoid a square root, which gives a sphere
            // of radius twelve.
            if (!player.isSpectator() && player.distanceToSqr(cx, cy, cz) <= 12.0 * 12.0) {
                near = true;
                break;
            }
        }

        if (!near) return; // nobody nearby — stay dormant

        if (BossSpawn.natural(server, pos, Dungeons.get(dungeonId(state)))) {
            // Flag 3 notifies neighbours and sends the change to clients. A failed spawn leaves
            // the altar unawakened, so it retries a second later.
            server.setBlock(pos, state.setValue(SewerBossAltarBlock.AWAKENED, true), Block.UPDATE_ALL);
        }
    }

    /**
     * Any altar block that is not a DungeonBossAltarBlock falls back to the sewer dungeon.
     */
    private static String dungeonId(BlockState state) {
        if (state.getBlock() instanceof DungeonBossAltarBlock altarBlock) {
            return altarBlock.dungeonId();
        }
        return "sewer";
    }
}
