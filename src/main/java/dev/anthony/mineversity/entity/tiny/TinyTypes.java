/*
 * Casts a wildcard EntityType to a caller-chosen type parameter without any runtime check, since
 * generic arguments are erased.
 */
package dev.anthony.mineversity.entity.tiny;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Unchecked cast helper for entity types. */
final class TinyTypes {
    private TinyTypes() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> EntityType<T> cast(EntityType<?> type) {
        return (EntityType<T>) type;
    }
}
