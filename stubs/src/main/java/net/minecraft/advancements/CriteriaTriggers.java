// Stand-in for Minecraft's CriteriaTriggers: the vanilla criterion triggers the mod names, registered in TRIGGER_TYPES.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class CriteriaTriggers {
    public static final VanillaTrigger PLAYER_KILLED_ENTITY = register("player_killed_entity");

    private CriteriaTriggers() {
    }

    private static VanillaTrigger register(String name) {
        return Registry.register(BuiltInRegistries.TRIGGER_TYPES, Identifier.withDefaultNamespace(name), new VanillaTrigger());
    }

    /** A vanilla trigger; its conditions are kept as read. */
    public static final class VanillaTrigger extends SimpleCriterionTrigger<VanillaTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public record Instance(Dynamic<?> conditions) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = Codec.PASSTHROUGH.xmap(Instance::new, Instance::conditions);
        }
    }
}
