package dev.anthony.mineversity.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Every generated Cloud&stone sky dungeon's bounding box, kept two ways:
 *
 * <ul>
 *   <li>{@link #BOXES} - an in-memory cache, rebuilt when the saved data loads and appended
 *       to as dungeons generate.</li>
 *   <li>{@link #TYPE} - the saved record, so known boxes survive a restart.</li>
 * </ul>
 */
public final class SkyDungeonSites extends SavedData {
    /** Six ints per box: minX, minY, minZ, maxX, maxY, maxZ. */
    public static final Codec<SkyDungeonSites> CODEC = RecordCodecBuilder.create(i ->
            i.group(
                    Codec.INT.listOf().optionalFieldOf("boxes", List.of()).forGetter(SkyDungeonSites::flat)
            ).apply(i, SkyDungeonSites::new));

    /**
     * Stored in the overworld's data storage under this id.
     */
    public static final SavedDataType<SkyDungeonSites> TYPE = new SavedDataType<>(
            Mineversity.id("sky_dungeons"), SkyDungeonSites::empty, CODEC, null);

    /** In-memory cache of known boxes - see the class docs. */
    public static final CopyOnWriteArrayList<BoundingBox> BOXES = new CopyOnWriteArrayList<>();

    private final List<Integer> boxes;

    public SkyDungeonSites(List<Integer> boxes) {
        // Copied into an ArrayList because store appends to it, and List.of is immutable.
        this.boxes = new ArrayList<>(boxes);
        // Every construction, empty() included, replaces the whole cache with this instance's
        // boxes.
        publish();
    }

    public static SkyDungeonSites empty() {
        return new SkyDungeonSites(List.of());
    }

    /** The world's persisted site list; loading it publishes its boxes to {@link #BOXES}. */
    public static SkyDungeonSites get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Record an in-memory box; skip one already known (same minX/minZ/minY). */
    public static void remember(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        BoundingBox box = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        for (BoundingBox b : BOXES) {
            // Only the min corner identifies a box; the max corner is not compared.
            if (b.minX() == box.minX() && b.minZ() == box.minZ() && b.minY() == box.minY()) {
                return;
            }
        }
        BOXES.add(box);
    }

    /** Remember a box AND persist it, de-duping on minX/minY/minZ. */
    public static void store(MinecraftServer server,
                             int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        SkyDungeonSites data = get(server);
        List<Integer> boxes = data.boxes;
        // i+5 < size skips a trailing group of fewer than six ints.
        for (int i = 0; i + 5 < boxes.size(); i += 6) {
            // minX is an int, so each Integer is unboxed and compared by value.
            if (boxes.get(i) == minX && boxes.get(i + 1) == minY && boxes.get(i + 2) == minZ) {
                // Even when the box is already persisted, it is still added to the cache.
                remember(minX, minY, minZ, maxX, maxY, maxZ);
                return; // already persisted
            }
        }
        boxes.add(minX);
        boxes.add(minY);
        boxes.add(minZ);
        boxes.add(maxX);
        boxes.add(maxY);
        boxes.add(maxZ);
        // Without this the new ints are not written on save.
        data.setDirty();
        remember(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private List<Integer> flat() {
        // The live list, so the codec saves whatever store has appended.
        return this.boxes;
    }

    private void publish() {
        BOXES.clear();
        // Trailing ints that don't fill a group of six are ignored.
        for (int i = 0; i + 5 < this.boxes.size(); i += 6) {
            BOXES.add(new BoundingBox(this.boxes.get(i), this.boxes.get(i + 1), this.boxes.get(i + 2),
                    this.boxes.get(i + 3), this.boxes.get(i + 4), this.boxes.get(i + 5)));
        }
    }
}
