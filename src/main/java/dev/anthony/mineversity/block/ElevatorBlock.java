package dev.anthony.mineversity.block;

import dev.anthony.mineversity.station.StationPlay;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An elevator pad: stand on it and jump to ride the shaft up, or sneak to drop. The pad
 * only moves once {@link StationPlay#liftReady} allows it.
 */
public final class ElevatorBlock extends Block {

    /** Last tick's jump and sneak inputs, so a ride triggers only on a fresh press. */
    private static final class Press {
        /**
         * Inputs from the previous tick, compared against the current ones to detect a new press.
         */
        private boolean jump, sneak;
    }

    /** Farthest distance scanned for the next pad along the shaft. */
    private static final int REACH = 32;
    /**
     * One entry per player UUID, created on that player's first tick.
     */
    private static final Map<UUID, Press> PRESSES = new HashMap<>();

    public ElevatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static void tickPlayer(ServerPlayer player) {
        Press press = PRESSES.computeIfAbsent(player.getUUID(), uuid -> new Press());
        boolean jump = player.getLastClientInput().jump();
        // Sneak counts if either the server's shift state or the last client input reports it.
        boolean sneak = player.isShiftKeyDown() || player.getLastClientInput().shift();
        // Never ride while a menu is open; the presses are still recorded.
        boolean screenOpen = player.containerMenu != player.inventoryMenu;
        BlockPos startPad = pad(player);
        if (!screenOpen && startPad != null) {
            // Triggers only on a new press, so holding jump rides once. Jump wins when both are
            // pressed. Sneak rides down only when jump is not held.
            if (jump && !press.jump) {
                rideFrom(player, startPad, true);
            } else if (!jump && sneak && !press.sneak) {
                rideFrom(player, startPad, false);
            }
        }
        // Recorded even when no ride happens. A key already held when stepping onto a pad
        // therefore does not fire.
        press.jump = jump;
        press.sneak = sneak;
    }

    /** True when the creature is standing on a pad. */
    public static boolean onPad(Entity creature) {
        return pad(creature) != null;
    }

    /** Rides creature from the pad it stands on, up or down. Returns whether it moved. */
    public static boolean ride(Entity creature, boolean up) {
        BlockPos startPad = pad(creature);
        if (startPad == null) return false;
        return rideFrom(creature, startPad, up);
    }

    private static boolean rideFrom(Entity creature, BlockPos startPad, boolean up) {
        // liftReady is checked before any search, so a blocked lift never moves the creature.
        if (!StationPlay.liftReady(creature.level(), startPad)) return false;
        BlockPos target = find(creature.level(), startPad, up);
        if (target == null) return false;
        // Centered on the target pad and one block above it, standing on the pad.
        creature.teleportTo(target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5);
        creature.setDeltaMovement(0.0, 0.0, 0.0);
        // Motion and fall distance are cleared so a long drop deals no fall damage.
        creature.resetFallDistance();
        // Settle the creature on the target pad.
        creature.setOnGround(true);
        // Clears jumping so a held jump does not launch the creature off the arrival pad.
        if (creature instanceof LivingEntity living) living.setJumping(false);
        return true;
    }

    /** The pad the creature rides from, found at its feet or on the ground it stands on. */
    private static BlockPos pad(Entity creature) {
        Level level = creature.level();
        // Checks below the feet, at the feet, the on-position, then the supporting block.
        BlockPos feet = creature.blockPosition();
        // The block below the feet is checked first, so the pad underfoot wins over one at the
        // feet.
        if (isPad(level, feet.below())) return feet.below();
        if (isPad(level, feet)) return feet;
        if (isPad(level, creature.getOnPos())) return creature.getOnPos();
        if (creature.mainSupportingBlockPos.isPresent()
                && isPad(level, creature.mainSupportingBlockPos.get())) {
            return creature.mainSupportingBlockPos.get();
        }
        return null;
    }

    private static boolean isPad(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.ELEVATOR);
    }

    /**
     * The pad block nearest the feet, or null. The given shaft column is checked first;
     * otherwise columns within 8 blocks horizontally are searched.
     */
    public static BlockPos nearestPad(Level level, BlockPos feet, BlockPos shaft) {
        if (shaft != null) {
            BlockPos column = scanColumn(level, shaft.getX(), shaft.getZ(), feet.getY());
            if (column != null) return column;
        }
        BlockPos best = null;
        // Limit on straight-line distance, vertical included. A pad 3 across and 7 down gives 9 +
        // 49 = 58 < 64 and is kept. A pad exactly 8 away is not.
        double reach = 8.0;
        double bestDist = reach * reach;
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                BlockPos column = scanColumn(level, feet.getX() + dx, feet.getZ() + dz, feet.getY());
                if (column == null) continue;
                double d = feet.distSqr(column);
                if (d < bestDist) {
                    bestDist = d;
                    best = column;
                }
            }
        }
        return best;
    }

    /** The pad in this column closest to the block below the feet, within 32 blocks vertically. */
    private static BlockPos scanColumn(Level level, int x, int z, int startY) {
        BlockPos best = null;
        int bestDy = Integer.MAX_VALUE;
        // Both ends are clamped to the world's vertical bounds.
        int lo = Math.max(level.getMinY(), startY - 32);
        int hi = Math.min(level.getMaxY() - 1, startY + 32);
        for (int y = lo; y <= hi; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).is(ModBlocks.ELEVATOR)) {
                // Measured from the block under the feet. On a tie the lower pad stays, since y
                // rises and the check is strict. With startY 64, pads at 62 and 64 both give dy 1,
                // and 62 is kept.
                int dy = Math.abs(y - (startY - 1));
                if (dy < bestDy) {
                    bestDy = dy;
                    best = pos;
                }
            }
        }
        return best;
    }

    /**
     * Nearest pad up or down the shaft, within {@link #REACH}, with two open blocks above it.
     */
    private static BlockPos find(Level level, BlockPos from, boolean up) {
        int step = up ? 1 : -1;
        // Starts one step away, so the starting pad itself is never chosen.
        for (int dy = step; Math.abs(dy) <= REACH; dy += step) {
            int y = from.getY() + dy;
            // The search stops at the world's vertical bounds.
            if (y < level.getMinY() || y >= level.getMaxY()) break;
            BlockPos candidate = new BlockPos(from.getX(), y, from.getZ());
            // A pad without two open blocks above is skipped, and the search continues past it.
            if (isPad(level, candidate)
                    && open(level, candidate.above())
                    && open(level, candidate.above(2))) {
                return candidate;
            }
        }
        return null;
    }

    /** A standing spot: air or a replaceable block. */
    private static boolean open(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

}
