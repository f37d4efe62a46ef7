/*
 * Defines and registers a custom advancement criterion that fires when a player's debt tier
 * changes. Advancement data may bound the old and new tiers. changed passes both values to the
 * trigger, so only the player's criteria whose bounds match are completed.
 */
package dev.anthony.mineversity.frontier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;

import net.minecraft.advancements.predicates.MinMaxBounds;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class FrontierTriggers {
    /**
     * KEY names the same id that init registers, so code can refer to the trigger type by key.
     */
    public static final ResourceKey<CriterionTrigger<?>> KEY = ResourceKey.create(Registries.TRIGGER_TYPE, Mineversity.id("debt_tier_changed"));
    public static final DebtTierTrigger DEBT_TIER = new DebtTierTrigger();

    private FrontierTriggers() {}

    /**
     * Guarded so that a second call does not register the same id again.
     */
    public static void init() {
        if (!BuiltInRegistries.TRIGGER_TYPES.containsKey(Mineversity.id("debt_tier_changed"))) {
            Registry.register(BuiltInRegistries.TRIGGER_TYPES, Mineversity.id("debt_tier_changed"), DEBT_TIER);
        }
    }

    public static void changed(ServerPlayer player, int from, int to) {
        DEBT_TIER.fire(player, from, to);
    }

    public static final class DebtTierTrigger extends SimpleCriterionTrigger<DebtTierTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player, int from, int to) {
            // Both bounds must match. The optional player condition is checked by
            // SimpleCriterionTrigger itself.
            trigger(player, instance -> instance.from.matches(from) && instance.to.matches(to));
        }

        public record Instance(Optional<Holder<LootItemCondition>> player, MinMaxBounds.Ints from, MinMaxBounds.Ints to) implements SimpleInstance {
            /**
             * An omitted from or to decodes as ANY, so a criterion that gives only to 3 completes
             * on any change that ends at tier 3.
             */
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    MinMaxBounds.Ints.CODEC.optionalFieldOf("from", MinMaxBounds.Ints.ANY).forGetter(Instance::from),
                    MinMaxBounds.Ints.CODEC.optionalFieldOf("to", MinMaxBounds.Ints.ANY).forGetter(Instance::to)
            ).apply(instance, Instance::new));
        }
    }
}
