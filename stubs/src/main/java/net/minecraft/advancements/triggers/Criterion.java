// Stand-in for Minecraft's Criterion: a trigger and its decoded conditions ({"trigger": id, "conditions": {...}}).
package net.minecraft.advancements.triggers;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Decodes an object by looking its trigger up in TRIGGER_TYPES and parsing its conditions with
 * that trigger's codec, reading an absent conditions field as an empty map; encoding writes the
 * same two fields back.
 */
public record Criterion<T>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = new Codec<>() {
        @Override
        public <O> DataResult<O> encode(Criterion<?> input, DynamicOps<O> ops, O prefix) {
            return encodeTyped(input, ops);
        }

        @Override
        public <O> DataResult<Pair<Criterion<?>, O>> decode(DynamicOps<O> ops, O input) {
            DataResult<MapLike<O>> map = ops.getMap(input);
            if (map.isError()) return DataResult.error(() -> "Not a criterion object: " + input);
            O triggerName = map.getOrThrow().get("trigger");
            if (triggerName == null) return DataResult.error(() -> "Missing trigger");
            DataResult<String> name = ops.getStringValue(triggerName);
            if (name.isError()) return DataResult.error(() -> "Trigger is not a string: " + triggerName);
            CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.getValue(Identifier.parse(name.getOrThrow()));
            if (trigger == null) return DataResult.error(() -> "Unknown trigger " + name.getOrThrow());
            O conditions = map.getOrThrow().get("conditions");
            return decodeTyped(trigger, ops, conditions == null ? ops.emptyMap() : conditions).map(c -> Pair.of(c, input));
        }
    };

    private static <T, O> DataResult<Criterion<?>> decodeTyped(CriterionTrigger<T> trigger, DynamicOps<O> ops, O conditions) {
        return trigger.codec().parse(ops, conditions).map(instance -> new Criterion<>(trigger, instance));
    }

    private static <T, O> DataResult<O> encodeTyped(Criterion<T> criterion, DynamicOps<O> ops) {
        Identifier id = BuiltInRegistries.TRIGGER_TYPES.getKey(criterion.trigger());
        return criterion.trigger().codec().encodeStart(ops, criterion.triggerInstance())
            .map(conditions -> ops.createMap(java.util.stream.Stream.of(
                Pair.of(ops.createString("trigger"), ops.createString(String.valueOf(id))),
                Pair.of(ops.createString("conditions"), conditions))));
    }
}
