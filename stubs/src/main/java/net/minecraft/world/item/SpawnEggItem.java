// Stand-in for Minecraft's SpawnEggItem: an item naming the entity type it spawns.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    public EntityType<?> getType() {
        return properties().spawnEgg;
    }

    /** The registered spawn egg of this entity type, if any. */
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof SpawnEggItem egg && egg.getType() == type)
                .findFirst()
                .map(BuiltInRegistries.ITEM::wrapAsHolder);
    }
}
