package dev.anthony.mineversity.power;

import dev.anthony.mineversity.block.CopperGearBlock;
import dev.anthony.mineversity.block.PowerBlockEntity;
import dev.anthony.mineversity.block.PowerBlocks;
import dev.anthony.mineversity.block.PowerMachineBlock;
import dev.anthony.mineversity.block.SteelGearBlock;
import dev.anthony.mineversity.block.WireBlock;
import dev.anthony.mineversity.item.PhoneItem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Pooled power networks of wires, machines and copper gears. Each network is settled
 * once per game tick: generators and sunlit solar panels supply energy, watched TVs
 * and the field upkeep from neighbouring blocks consume it.
 */
public final class PowerGrid {
    /** Most blocks a single network walk collects. */
    private static final int LIMIT = 96;

    /**
     * Tracks which positions were already settled during the current game tick. Keys include the
     * dimension, so one set serves every level.
     */
    private static long stamp = Long.MIN_VALUE;
    private static final Set<String> seen = new HashSet<>();
    /** Steel gears on a powered network, read by gearLive. */
    private static final Set<String> gears = new HashSet<>();

    private PowerGrid() {}

    public static void tick(ServerLevel level, BlockPos source) {
        long time = level.getGameTime();
        if (time != stamp) {
            stamp = time;
            seen.clear();
        }
        // Every block of a network may call tick. Only the first call in a game tick settles the
        // network; the rest return here.
        if (!seen.add(key(level, source))) return;

        List<BlockPos> chain = collect(level, source);
        // The whole chain is marked so its other members skip this tick. Blocks cut off by LIMIT
        // are not marked and may start their own walk.
        for (BlockPos pos : chain) seen.add(key(level, pos));

        List<PowerBlockEntity> machines = new ArrayList<>();
        List<PowerBlockEntity> fuel = new ArrayList<>();
        for (BlockPos pos : chain) {
            if (level.getBlockEntity(pos) instanceof PowerBlockEntity machine) {
                machines.add(machine);
                if (machine.stores()) fuel.add(machine);
            }
        }
        // A chain with no machines settles nothing and publishes nothing, so gear and lit states
        // keep their last values.
        if (machines.isEmpty()) return;

        // Supply: what the generators hold and what daylight adds this tick.
        int fuelStored = 0;
        for (PowerBlockEntity machine : fuel) fuelStored += machine.energy();
        int solar = 0;
        for (PowerBlockEntity machine : machines) {
            if (machine.kind() == PowerMachineBlock.Kind.SOLAR && daylight(level, machine.getBlockPos()))
                solar += 5;
        }

        // Demand: TVs with a viewer, and the field upkeep from neighbouring blocks.
        int tvDemand = 0;
        int phoneBattery = -1;
        // The show changes every 200 ticks and cycles through SHOWS.
        int show = (int) ((time / 200L) % PowerBlockEntity.SHOWS.length);
        Set<BlockPos> watchedTvs = new HashSet<>();
        for (PowerBlockEntity machine : machines) {
            if (machine.kind() != PowerMachineBlock.Kind.TV) continue;
            ServerPlayer viewer = viewer(level, machine.getBlockPos());
            if (viewer == null) {
                machine.present(false, -1, -1); // no viewer: screen off
                continue;
            }
            watchedTvs.add(machine.getBlockPos());
            tvDemand += 5;
            // Only the first viewer's phone battery is used, and it is shown on every watched TV.
            if (phoneBattery < 0) phoneBattery = PhoneItem.battery(PhoneItem.find(viewer));
        }
        int deskDrawn = neighbors(level, chain);
        // The field accumulator lives on the first storing machine, or on the first machine when
        // none stores.
        PowerBlockEntity host = fuel.isEmpty() ? machines.get(0) : fuel.get(0);
        // The accumulator is capped at 80 and the demand is half of it. For example, 5 plus 10
        // neighbours gives 15, so the demand is 7. If paid, the odd remainder 1 is kept; if
        // unpaid, it stays at 15 and keeps growing.
        int accumulator = Math.min(80, host.fieldAcc() + deskDrawn);
        int shieldDemand = deskDrawn > 0 ? accumulator / 2 : 0;

        // Burn fuel in every generator that isn't full, or in all of them when stored
        // and solar energy can't cover the TVs.
        for (PowerBlockEntity machine : fuel) {
            if (machine.energy() < machine.capacity() || fuelStored + solar < tvDemand) {
                int before = machine.energy();
                int produced = machine.burn(level);
                // Energy that stayed in the generator counts as stored. Output beyond that is
                // treated like solar: if 10 is produced but energy rises by 4, then 6 joins solar.
                fuelStored += machine.energy() - before;
                solar += Math.max(0, produced - (machine.energy() - before));
            }
        }

        // TVs are paid first, then the field; solar covers spending before stored energy,
        // and leftover solar charges the generators.
        int pooled = fuelStored + solar;
        // All or nothing: the TVs are paid in full or not at all, and the field is paid only from
        // what remains.
        boolean tvOk = tvDemand > 0 && pooled >= tvDemand;
        pooled -= tvOk ? tvDemand : 0;
        boolean shieldOk = shieldDemand > 0 && pooled >= shieldDemand;
        host.setFieldAcc(shieldOk ? accumulator % 2 : accumulator);
        int wallSpend = (tvOk ? tvDemand : 0) + (shieldOk ? shieldDemand : 0);
        // For example, with solar 5 and spend 12, 7 is pulled from the generators. With solar 20
        // and spend 12, 8 is pushed into them, and anything beyond their free room is lost.
        int fromSolar = Math.min(solar, wallSpend);
        pull(fuel, wallSpend - fromSolar);
        push(fuel, solar - fromSolar);
        boolean powered = tvOk || shieldOk;
        for (PowerBlockEntity machine : machines) {
            // Unwatched TVs were already switched off above.
            if (machine.kind() != PowerMachineBlock.Kind.TV || !watchedTvs.contains(machine.getBlockPos())) continue;
            machine.present(tvOk, tvOk ? show : -1, tvOk ? phoneBattery : -1);
        }

        publish(level, chain, powered, tvOk);

        // Persist the host every 100 ticks.
        if (time % 100L == 0L) host.remember();
    }

    /** Whether a steel gear sits on a powered network. */
    public static boolean gearLive(BlockGetter level, BlockPos pos) {
        // A getter that is not a Level never counts as live.
        return level instanceof Level real && gears.contains(key(real, pos));
    }

    /** Draws energy from the first storing machine with enough charge on any network within four blocks. */
    public static boolean take(ServerPlayer player, int amount) {
        // Scans a 9×9×9 cube around the player's block. The first conductor whose network has one
        // storing machine holding at least the amount wins; the amount is never split across
        // machines.
        if (amount <= 0) return false;
        ServerLevel level = player.level();
        BlockPos around = player.blockPosition();
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    BlockPos near = around.offset(dx, dy, dz);
                    if (!conducts(level.getBlockState(near))) continue;
                    if (pullFrom(level, near, amount)) return true;
                }
            }
        }
        return false;
    }

    private static boolean pullFrom(ServerLevel level, BlockPos source, int amount) {
        for (BlockPos pos : collect(level, source)) {
            if (level.getBlockEntity(pos) instanceof PowerBlockEntity machine
                    && machine.stores() && machine.energy() >= amount) {
                machine.addEnergy(-amount);
                // Persisted at once, unlike the periodic save in tick.
                machine.remember();
                return true;
            }
        }
        return false;
    }

    /**
     * Drains in list order. The tick checks guarantee the amount never exceeds the total stored.
     */
    private static void pull(List<PowerBlockEntity> fuel, int amount) {
        int remaining = amount;
        for (PowerBlockEntity machine : fuel) {
            if (remaining <= 0) return;
            int taken = Math.min(remaining, machine.energy());
            machine.addEnergy(-taken);
            remaining -= taken;
        }
    }

    /**
     * Fills in list order; whatever exceeds the total free room is dropped.
     */
    private static void push(List<PowerBlockEntity> fuel, int amount) {
        int remaining = amount;
        for (PowerBlockEntity machine : fuel) {
            if (remaining <= 0) return;
            int room = machine.capacity() - machine.energy();
            int taken = Math.min(remaining, Math.max(0, room));
            machine.addEnergy(taken);
            remaining -= taken;
        }
    }

    /** Updates the powered gear set and lit states, touching blocks only when they change. */
    private static void publish(ServerLevel level, List<BlockPos> chain, boolean powered, boolean screenOn) {
        for (BlockPos pos : chain) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof SteelGearBlock) {
                String id = key(level, pos);
                boolean was = gears.contains(id);
                if (powered) gears.add(id);
                else gears.remove(id);
                // Neighbours are told when a gear changes state.
                if (was != powered) level.updateNeighborsAt(pos, state.getBlock());
            }
            if (!state.hasProperty(PowerBlocks.LIT)) continue;
            // A TV lights only while its screen is on; everything else follows the network.
            boolean lit = state.getBlock() instanceof PowerMachineBlock machine
                    && machine.kind() == PowerMachineBlock.Kind.TV
                    ? screenOn && viewer(level, pos) != null : powered;
            if (state.getValue(PowerBlocks.LIT) == lit) continue;
            level.setBlock(pos, state.setValue(PowerBlocks.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /** Counts distinct non-air blocks beside or above the network, capped at 40. */
    private static int neighbors(ServerLevel level, List<BlockPos> chain) {
        // Chain positions are excluded, so only outside faces count. Downward faces are skipped.
        Set<Long> inside = new HashSet<>();
        for (BlockPos pos : chain) inside.add(pos.asLong());
        Set<Long> occupiedFaces = new HashSet<>();
        for (BlockPos pos : chain) {
            for (Direction side : Direction.values()) {
                if (side == Direction.DOWN) continue;
                BlockPos beside = pos.relative(side);
                // A face is added once and removed again if it is air, so each outside position is
                // tested only once even when several chain blocks border it.
                if (inside.contains(beside.asLong()) || !occupiedFaces.add(beside.asLong())) continue;
                if (level.getBlockState(beside).isAir()) occupiedFaces.remove(beside.asLong());
            }
        }
        return Math.min(40, occupiedFaces.size());
    }

    /** First phone carrier within eight blocks of the TV. */
    private static ServerPlayer viewer(ServerLevel level, BlockPos pos) {
        // The box is a cheap first filter; the squared distance of 64 (8 blocks from the TV
        // centre) trims the box corners.
        AABB area = new AABB(pos).inflate(8.0);
        for (ServerPlayer near : level.getEntitiesOfClass(ServerPlayer.class, area,
                found -> !found.isSpectator() && PhoneItem.carries(found))) {
            if (near.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                    <= 64.0) return near;
        }
        return null;
    }

    private static boolean daylight(ServerLevel level, BlockPos pos) {
        BlockPos above = pos.above();
        // Needs open sky at the block above, daytime, and sky brightness of at least 12 there.
        return level.canSeeSky(above) && level.isBrightOutside()
                && level.getEffectiveSkyBrightness(above) >= 12;
    }

    /** Breadth-first walk over connected conductors; wires only link to wires of the same colour. */
    private static List<BlockPos> collect(ServerLevel level, BlockPos source) {
        List<BlockPos> chain = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        if (!conducts(level.getBlockState(source))) return chain;
        queue.add(source);
        visited.add(source.asLong());
        // The walk stops once LIMIT blocks are collected. A queued position that no longer
        // conducts is skipped.
        while (!queue.isEmpty() && chain.size() < LIMIT) {
            BlockPos pos = queue.removeFirst();
            BlockState state = level.getBlockState(pos);
            if (!conducts(state)) continue;
            chain.add(pos);
            for (Direction side : Direction.values()) {
                BlockPos beside = pos.relative(side);
                if (visited.contains(beside.asLong())) continue;
                BlockState there = level.getBlockState(beside);
                if (links(state, there) && visited.add(beside.asLong())) queue.add(beside);
            }
        }
        return chain;
    }

    private static boolean conducts(BlockState state) {
        return state.getBlock() instanceof WireBlock
                || state.getBlock() instanceof PowerMachineBlock
                || state.getBlock() instanceof CopperGearBlock;
    }

    private static boolean links(BlockState a, BlockState b) {
        if (!conducts(b)) return false;
        // Only wire-to-wire links need the same colour. A machine or gear links to any conductor,
        // so differently coloured wires can join through one.
        if (a.getBlock() instanceof WireBlock wire && b.getBlock() instanceof WireBlock other)
            return wire.color() == other.color();
        return true;
    }

    private static String key(Level level, BlockPos pos) {
        return level.dimension().identifier() + "/" + pos.asLong();
    }
}
