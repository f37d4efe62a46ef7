// Stand-in for Minecraft's CriteriaTriggers: the vanilla criterion triggers the mod names, registered in TRIGGER_TYPES.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class CriteriaTriggers {
    public static final KilledTrigger PLAYER_KILLED_ENTITY = register("player_killed_entity", new KilledTrigger());

    private CriteriaTriggers() {
    }

    private static <T extends VanillaTrigger> T register(String name, T trigger) {
        return Registry.register(BuiltInRegistries.TRIGGER_TYPES, Identifier.withDefaultNamespace(name), trigger);
    }

    /** A vanilla trigger; its conditions are kept as read. */
    public static class VanillaTrigger extends SimpleCriterionTrigger<VanillaTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public record Instance(Dynamic<?> conditions) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = Codec.PASSTHROUGH.xmap(Instance::new, Instance::conditions);
        }
    }

    /** A player killed an entity: an instance matches when its "entity" condition names no type, or the killed one's type or a tag holding it. */
    public static final class KilledTrigger extends VanillaTrigger {
        public void trigger(ServerPlayer player, Entity killed, DamageSource source) {
            this.trigger(player, instance -> {
                JsonElement entity = instance.conditions().convert(JsonOps.INSTANCE).getValue().getAsJsonObject().get("entity");
                if (entity == null || !entity.getAsJsonObject().has("type")) return true;
                String type = entity.getAsJsonObject().get("type").getAsString();
                return type.startsWith("#")
                    ? killed.getType().builtInRegistryHolder().is(TagKey.create(Registries.ENTITY_TYPE, Identifier.parse(type.substring(1))))
                    : BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType()).equals(Identifier.parse(type));
            });
        }
    }
}
