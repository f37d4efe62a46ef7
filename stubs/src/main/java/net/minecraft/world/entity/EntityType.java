// Stand-in for Minecraft's EntityType: a factory with a category and a size, built by its Builder.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, noLootTable;
    private final int clientTrackingRange;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, boolean noLootTable, int clientTrackingRange, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.clientTrackingRange = clientTrackingRange;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.noLootTable = noLootTable;
        this.key = key;
    }

    /**
     * The level's enabled features are not checked here; the game's create returns null for a type
     * whose feature flags the level lacks.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return this.factory.create(this, level);
    }

    // Creates an entity of the given type and reads its saved data.
    public static Optional<Entity> create(EntityType<?> type, ValueInput input, Level level, EntitySpawnReason reason) {
        Entity entity = type.create(level, reason);
        if (entity == null) return Optional.empty();
        entity.load(input);
        return Optional.of(entity);
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public float getWidth() {
        return this.dimensions.width();
    }

    public float getHeight() {
        return this.dimensions.height();
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    // In chunks: how far away players are paired with entities of this type.
    public int clientTrackingRange() {
        return this.clientTrackingRange;
    }

    // "entities/<path>" in the type's namespace, unless built with noLootTable.
    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        if (this.noLootTable || this.key == null) return Optional.empty();
        Identifier id = this.key.identifier();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
    }

    public String getDescriptionId() {
        return this.key == null ? "entity.unknown" : "entity." + this.key.identifier().getNamespace() + "." + this.key.identifier().getPath();
    }

    public Component getDescription() {
        return Component.translatable(this.getDescriptionId());
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return this.getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune, noLootTable;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = this.dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        // Update rate and seats play no part here.

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Builder<T> passengerAttachments(float... heights) {
            return this;
        }

        public Builder<T> passengerAttachments(Vec3... points) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.fireImmune, this.noLootTable, this.clientTrackingRange, key);
        }
    }
}
