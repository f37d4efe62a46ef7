/*
 * Reads settings from an entity's custom data component. A non-empty nested "data" compound is
 * read if there is one, otherwise the whole tag. Each getter falls back when the key is missing.
 */
package dev.anthony.mineversity.tickfall;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class TickfallData {
    private TickfallData() {
    }

    /**
     * A null entity, or a missing or empty component, gives a fresh empty tag, so every getter
     * returns its fallback. {data:{speed:2}} yields {speed:2}, while {speed:2} yields itself.
     */
    public static CompoundTag of(Entity entity) {
        if (entity == null) {
            return new CompoundTag();
        }

        var custom = entity.get(DataComponents.CUSTOM_DATA);
        if (custom == null || custom.isEmpty()) {
            return new CompoundTag();
        }

        var tag = custom.copyTag();
        var data = tag.getCompoundOrEmpty("data");
        return data.isEmpty() ? tag : data;
    }

    /**
     * A stored empty string counts as missing and gives the fallback.
     */
    public static String text(Entity entity, String key, String fallback) {
        var found = of(entity).getStringOr(key, "");
        return found.isEmpty() ? fallback : found;
    }

    public static double num(Entity entity, String key, double fallback) {
        var tag = of(entity);
        // A double reading is tried before an int, which would cut a fraction off. A missing key,
        // or one that is neither, gives the fallback.
        if (tag.getDouble(key).isPresent()) {
            return tag.getDoubleOr(key, fallback);
        }

        return tag.getInt(key).isPresent() ? tag.getIntOr(key, 0) : fallback;
    }

    public static boolean flag(Entity entity, String key, boolean fallback) {
        var tag = of(entity);
        return tag.getBoolean(key).isPresent() ? tag.getBooleanOr(key, fallback) : fallback;
    }
}
