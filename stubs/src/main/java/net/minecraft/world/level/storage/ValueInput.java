// Stand-in for Minecraft's ValueInput: where saved values are read back, by key, with fallbacks.
package net.minecraft.world.level.storage;

import java.util.Collection;
import java.util.Optional;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);
    byte getByteOr(String key, byte fallback);
    int getShortOr(String key, short fallback);
    int getIntOr(String key, int fallback);
    long getLongOr(String key, long fallback);
    float getFloatOr(String key, float fallback);
    double getDoubleOr(String key, double fallback);
    String getStringOr(String key, String fallback);
    Optional<Integer> getInt(String key);
    Optional<Long> getLong(String key);
    Optional<String> getString(String key);
    <T> Optional<T> read(String key, Codec<T> codec);
    Optional<ValueInput> child(String key);
    ValueInput childOrEmpty(String key);
    Collection<String> keySet();
    HolderLookup.Provider lookup();
}
