package dev.anthony.mineversity.lastlight;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads custom data stamped on entities for the Last Light arena.
 */
public final class LastLightData {
    private LastLightData() {}

    /**
     * The entity's custom data compound; when it wraps a non-empty
     * {@code data} compound, that nested compound is returned instead.
     */
    public static CompoundTag of(Entity entity) {
        if (entity == null) {
            return new CompoundTag();
        }
        // An entity without custom data gives a fresh empty compound, never null.
        CustomData custom = entity.get(DataComponents.CUSTOM_DATA);
        if (custom == null || custom.isEmpty()) {
            return new CompoundTag();
        }
        // The compound is a copy, so changing it does not touch the entity.
        CompoundTag tag = custom.copyTag();
        CompoundTag wrapped = tag.getCompoundOrEmpty("data");
        // An empty or missing data compound falls back to the outer compound. For example,
        // {data:{}, a:1} returns the outer compound with a.
        return wrapped.isEmpty() ? tag : wrapped;
    }

    /** A string field, or the given default when it is absent or empty. */
    public static String text(Entity entity, String key, String fallback) {
        // A stored empty string is treated the same as a missing key.
        String value = of(entity).getStringOr(key, "");
        return value.isEmpty() ? fallback : value;
    }

    /** A numeric field, or the given default when it is absent. */
    public static double num(Entity entity, String key, double fallback) {
        CompoundTag tag = of(entity);
        // the value may be stored as an int or as a double; try the double read first, as the
        // int read would cut a fraction off
        if (tag.getDouble(key).isPresent()) {
            return tag.getDoubleOr(key, fallback);
        }
        if (tag.getInt(key).isPresent()) {
            return tag.getIntOr(key, 0);
        }
        return fallback;
    }

    /** A boolean field, or the given default when it is absent. */
    public static boolean flag(Entity entity, String key, boolean fallback) {
        CompoundTag tag = of(entity);
        // When the key holds no value that reads as a boolean, the given default is returned.
        if (tag.getBoolean(key).isPresent()) {
            return tag.getBooleanOr(key, fallback);
        }
        return fallback;
    }
}
