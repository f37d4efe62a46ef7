// Stand-in for Minecraft's TagValueInput: reads saved values from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Collection;
import java.util.Optional;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public byte getByteOr(String key, byte fallback) { return tag.getByteOr(key, fallback); }
    @Override public int getShortOr(String key, short fallback) { return tag.getShortOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        // Parse failures give an empty Optional with nothing reported, and plain NbtOps ignore the
        // lookup; Minecraft reports failures to the ProblemReporter and parses with registry-aware
        // ops.
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        // Children share the parent's reporter; Minecraft's gives each child a reporter for the
        // key's path.
        return tag.getCompound(key).map(c -> new TagValueInput(reporter, lookup, c));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(reporter, lookup, tag.getCompoundOrEmpty(key));
    }

    @Override public Collection<String> keySet() { return tag.keySet(); }
    @Override public HolderLookup.Provider lookup() { return lookup; }
}
