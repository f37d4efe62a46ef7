/*
 * Static helpers for the alien ship inside a station. They cover race and planet lookups and read
 * the ship's race from its processor-list key. They also find the ship piece and test positions
 * against fixed regions measured as plain offsets from the piece's bounding-box minimum corner.
 * The chamber counts as locked while any lower shield pylon in the piece is not dead, which blocks
 * breaking there; dropLock clears lock-field blocks. The rest formats and sends planet names and
 * messages to players.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.mixin.SinglePoolAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

/** Shared queries for the alien ship — which piece, which part, which rules apply there. */
public final class ShipPlay {

    /**
     * RACES and PLANETS are parallel arrays, so index i pairs a race with its planet. Reordering
     * one without the other breaks planet and raceForPlanet.
     */
    public static final String[] RACES = {
            "thrumm", "chorai", "kilnborn", "vael_drift",
            "skitterwake", "drownlit", "hourless", "umbrine"};
    public static final String[] PLANETS = {
            "loamreach", "cantara", "ashkettle", "nimbrel",
            "chitterdeep", "pelagia_nox", "tickfall", "last_light"};

    private ShipPlay() {
    }

    /** Maps the short race id "vael" to its full id "vael_drift"; other ids pass through. */
    public static String textureRace(String race) {
        return "vael".equals(race) ? "vael_drift" : race;
    }

    /**
     * The race is normalised first, then its index is used in PLANETS: "vael" → "vael_drift" →
     * index 3 → "nimbrel". An unknown race gives "".
     */
    public static String planet(String race) {
        String mapped = textureRace(race);
        for (int i = 0; i < RACES.length; i++) {
            if (RACES[i].equals(mapped)) {
                return PLANETS[i];
            }
        }
        return "";
    }

    /**
     * The reverse lookup, e.g. "last_light" → index 7 → "umbrine"; an unknown planet gives "".
     */
    public static String raceForPlanet(String planet) {
        for (int i = 0; i < PLANETS.length; i++) {
            if (PLANETS[i].equals(planet)) {
                return RACES[i];
            }
        }
        return "";
    }

    /** The ship's race, read from the "race_" segment of its processor list key. */
    public static String shipRaceOf(ServerLevel level, StructureStart start) {
        if (start == null) {
            return "";
        }
        // Only pool pieces with a single-template element whose path contains "ship/alien_ship"
        // are considered. The first such piece decides, even if its race is empty.
        for (StructurePiece piece : start.getPieces()) {
            if (!(piece instanceof PoolElementStructurePiece pool)) {
                continue;
            }
            if (!(pool.getElement() instanceof SinglePoolElement single)) {
                continue;
            }
            if (!single.getTemplateLocation().getPath().contains("ship/alien_ship")) {
                continue;
            }
            Holder<StructureProcessorList> holder =
                    ((SinglePoolAccess) single).mineversity$processors();
            // A processor list held directly rather than by registry key has no key, and gives "".
            return holder.unwrapKey()
                    .map(key -> raceFromPath(key.identifier().getPath()))
                    .orElse("");
        }
        return "";
    }

    /**
     * Takes the text after the last "race_" up to the next slash, e.g. "ship/race_chorai/hull" →
     * "chorai". A path without "race_" gives "".
     */
    private static String raceFromPath(String path) {
        int mark = path.lastIndexOf("race_");
        if (mark < 0) {
            return "";
        }
        String race = path.substring(mark + "race_".length());
        int cut = race.indexOf('/');
        return cut >= 0 ? race.substring(0, cut) : race;
    }

    /** The first placed alien-ship piece, found by its template path. */
    public static StructurePiece shipPiece(StructureStart start) {
        if (start == null) {
            return null;
        }
        for (StructurePiece piece : start.getPieces()) {
            if (StationWorld.template(piece).contains("ship/alien_ship")) {
                return piece;
            }
        }
        return null;
    }

    /** Is this block in one of the two side bays of the ship's drift area? */
    public static boolean inDrift(StructureStart start, BlockPos pos) {
        StructurePiece ship = shipPiece(start);
        if (ship == null) {
            return false;
        }
        int[] local = local(ship, pos);
        int x = local[0];
        int y = local[1];
        int z = local[2];
        // Two side bays three blocks wide (local x 1–3 and 13–15), both inclusive, limited to y
        // 9–12 and z 15–27. Local (2, 10, 20) is inside, while (8, 10, 20) lies between the bays
        // and is outside.
        boolean side = (x >= 1 && x <= 3) || (x >= 13 && x <= 15);
        return side && y >= 9 && y <= 12 && z >= 15 && z <= 27;
    }

    /** Is this position inside the ship's inner chamber? */
    public static boolean inChamber(net.minecraft.world.level.Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        StructureStart start = StationWorld.stationAt(server, pos);
        StructurePiece ship = shipPiece(start);
        if (ship == null) {
            return false;
        }
        int[] local = local(ship, pos);
        // Inclusive local box x 1–15, y 3–13, z 15–27, which contains both drift bays.
        return local[0] >= 1 && local[0] <= 15
                && local[1] >= 3 && local[1] <= 13
                && local[2] >= 15 && local[2] <= 27;
    }

    /** True while the position is in the chamber and a lower shield pylon of the ship is still alive. */
    public static boolean locked(net.minecraft.world.level.Level level, BlockPos pos) {
        if (!inChamber(level, pos) || !(level instanceof ServerLevel server)) {
            return false;
        }
        StructurePiece ship = shipPiece(StationWorld.stationAt(server, pos));
        if (ship == null) {
            return false;
        }
        // Each call reads every block in the ship piece's bounding box and stops at the first
        // pylon that is neither upper nor dead.
        BoundingBox box = ship.getBoundingBox();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    BlockState state = server.getBlockState(cursor.set(x, y, z));
                    if (state.is(ShipBlocks.SHIELD_PYLON)
                            && !state.getValue(ShipBlocks.PylonBlock.UPPER)
                            && !state.getValue(ShipBlocks.PylonBlock.DEAD)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Teleporters never break; other blocks break only while the chamber isn't locked. */
    public static boolean allowBreak(net.minecraft.world.level.Level level, BlockPos pos,
                                     BlockState state) {
        // The null check lets this run when no teleporter block is set. Outside the chamber,
        // locked is false, so breaking is allowed.
        if (ShipBlocks.TELEPORTER != null && state.is(ShipBlocks.TELEPORTER)) {
            return false;
        }
        return !locked(level, pos);
    }

    /** Removes every lock-field block in the ship piece and plays a deactivation sound. */
    public static void dropLock(ServerLevel level, StructurePiece ship) {
        if (ship == null) {
            return;
        }
        BoundingBox box = ship.getBoundingBox();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos sound = null;
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    if (level.getBlockState(cursor.set(x, y, z))
                            .is(ShipBlocks.LOCK_FIELD)) {
                        // UPDATE_ALL notifies neighbours and clients of each removal. The sound
                        // position is taken from the first removed block, so it plays once, and
                        // not at all when nothing was removed.
                        level.setBlock(cursor, net.minecraft.world.level.block.Blocks.AIR
                                .defaultBlockState(), Block.UPDATE_ALL);
                        if (sound == null) {
                            sound = cursor.immutable();
                        }
                    }
                }
            }
        }
        if (sound != null) {
            level.playSound(null, sound, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /** Sends the player's nav planets to the client. */
    public static void syncNav(ServerPlayer player) {
        java.util.List<String> planets =
                StationSites.get(player.level()).navPlanets(player.getUUID());
        // Planets are sent as one comma-joined string, e.g. ["cantara","tickfall"] →
        // "cantara,tickfall"; an empty list sends "".
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
                new dev.anthony.mineversity.network.NavKeyPayload(String.join(",", planets)));
    }

    public static void tell(ServerPlayer player, String message) {
        // The true flag shows the message as an overlay above the hotbar rather than in chat.
        player.sendSystemMessage(Component.literal(message), true);
    }

    /** Planet ids to display names: loamreach → Loamreach. */
    public static java.util.List<String> pretty(java.util.List<String> planets) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String planet : planets) {
            out.add(pretty(planet));
        }
        return out;
    }

    public static String pretty(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        // Splits on underscores, skips empty segments left by doubled or edge underscores, and
        // capitalises each segment's first letter. "pelagia_nox" → "Pelagia Nox".
        String[] parts = id.split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * Offsets are plain differences from the bounding-box minimum corner. Positions outside the
     * piece give negative or oversized values, which the callers' range checks reject.
     */
    static int[] local(StructurePiece piece, BlockPos pos) {
        BoundingBox box = piece.getBoundingBox();
        return new int[] {
                pos.getX() - box.minX(), pos.getY() - box.minY(), pos.getZ() - box.minZ()};
    }
}
