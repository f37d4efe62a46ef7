/*
 * Keeps four lists of strings as saved data for the whole world, encoded by a record codec and
 * stored in the overworld's data storage so that the entire server shares one instance. get loads
 * the saved instance, or creates an empty one on first use. Callers edit the lists returned by the
 * getters in place, then call touch so the edits are written out.
 */
package dev.anthony.mineversity.faith;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** World-scoped faith ledger: saved name lists stored with the overworld. */
public final class FaithWorld extends SavedData {
    /**
     * Each key is optional and defaults to an empty list, so a save that lacks one still loads.
     */
    public static final Codec<FaithWorld> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.listOf().optionalFieldOf("summons", List.of()).forGetter(FaithWorld::summons),
                    Codec.STRING.listOf().optionalFieldOf("groups", List.of()).forGetter(FaithWorld::groups),
                    Codec.STRING.listOf().optionalFieldOf("friends", List.of()).forGetter(FaithWorld::friends),
                    Codec.STRING.listOf().optionalFieldOf("debt", List.of()).forGetter(FaithWorld::debt))
            .apply(instance, FaithWorld::new));
    public static final SavedDataType<FaithWorld> TYPE = new SavedDataType<>(
            Mineversity.id("faith_world"), FaithWorld::empty, CODEC, null);

    private final List<String> summons;
    private final List<String> groups;
    private final List<String> friends;
    private final List<String> debt;

    /**
     * Each list is copied into an ArrayList because empty() passes immutable List.of values and
     * the getters hand out lists that callers edit in place.
     */
    public FaithWorld(List<String> summons, List<String> groups, List<String> friends, List<String> debt) {
        this.summons = new ArrayList<>(summons);
        this.groups = new ArrayList<>(groups);
        this.friends = new ArrayList<>(friends);
        this.debt = new ArrayList<>(debt);
    }

    public static FaithWorld empty() {
        return new FaithWorld(List.of(), List.of(), List.of(), List.of());
    }

    public static FaithWorld get(MinecraftServer server) {
        // computeIfAbsent returns the stored instance when one exists, so repeated calls share the
        // same lists.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns the live list, not a copy; a change made through it needs touch afterwards to be
     * saved.
     */
    public List<String> summons() {
        return summons;
    }

    public List<String> groups() {
        return groups;
    }

    public List<String> friends() {
        return friends;
    }

    public List<String> debt() {
        return debt;
    }

    /**
     * Without setDirty, edits to the lists can be lost because the storage is not told to write
     * them.
     */
    public void touch() {
        this.setDirty();
    }
}
