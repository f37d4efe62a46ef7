/*
 * Registers six advancement criterion triggers and gives static helpers that fire them for a
 * player. Each trigger class pairs a codec for its JSON conditions with a fire method that hands
 * SimpleCriterionTrigger.trigger a predicate, which is tested against each criterion of that
 * trigger the player is tracking. The helpers fire the same objects init registers, so a criterion
 * naming one of these ids is completed by the matching helper. Empty strings and negative numbers
 * in the conditions mean no filter.
 */
package dev.anthony.mineversity.frontier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Custom advancement triggers for frontier events.
 * <p>
 * Quests, ranks, boss kills, ambushes and rescues all happen through this mod's own systems,
 * so each one fires its trigger by hand at the moment it happens.
 */
public final class FrontierQuestTriggers {
    public static final QuestTrigger QUEST = new QuestTrigger();
    public static final RankTrigger RANK = new RankTrigger();
    /**
     * Prisoner and mine share one trigger class but are separate objects under separate ids, so
     * their criteria never complete each other.
     */
    public static final EmptyTrigger PRISONER = new EmptyTrigger();
    public static final EmptyTrigger MINE = new EmptyTrigger();
    public static final BossTrigger BOSS = new BossTrigger();
    public static final AmbushTrigger AMBUSH = new AmbushTrigger();

    private FrontierQuestTriggers() {
    }

    public static void init() {
        register("quest_completed", QUEST);
        register("frontier_rank", RANK);
        register("prisoner_freed", PRISONER);
        register("mine_liberated", MINE);
        register("boss_defeated", BOSS);
        register("ambush_survived", AMBUSH);
    }

    /** Registers the trigger unless its id is already taken. */
    private static void register(String path, SimpleCriterionTrigger<?> trigger) {
        // The existence check means a second call to init skips ids already present instead of
        // registering them again.
        if (!BuiltInRegistries.TRIGGER_TYPES.containsKey(Mineversity.id(path))) {
            Registry.register(BuiltInRegistries.TRIGGER_TYPES, Mineversity.id(path), trigger);
        }
    }

    public static void quest(ServerPlayer player, String id, String type, int tier) {
        QUEST.fire(player, id, type, tier);
    }

    public static void rank(ServerPlayer player, String rank) {
        RANK.fire(player, rank);
    }

    public static void ambush(ServerPlayer player, int tier) {
        AMBUSH.fire(player, tier);
    }

    public static void prisoner(ServerPlayer player) {
        PRISONER.fire(player);
    }

    public static void mine(ServerPlayer player) {
        MINE.fire(player);
    }

    public static void boss(ServerPlayer player, String id) {
        // A null boss id becomes an empty string, so only criteria with no boss filter match it.
        BOSS.fire(player, id == null ? "" : id);
    }

    /** Fires when a quest finishes; filter by quest id, type, or tier (empty or negative matches any). */
    public static final class QuestTrigger extends SimpleCriterionTrigger<QuestTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player, String id, String type, int tier) {
            // The predicate decides, for each tracked criterion, whether this completion satisfies
            // its filters.
            this.trigger(player, instance -> instance.matches(id, type, tier));
        }

        public record Instance(Optional<Holder<LootItemCondition>> player, String quest, String type,
                               int tier) implements SimpleCriterionTrigger.SimpleInstance {
            /**
             * An empty quest or type and a tier of -1 are the unset values that make matches skip
             * that filter.
             */
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    Codec.STRING.optionalFieldOf("quest", "").forGetter(Instance::quest),
                    Codec.STRING.optionalFieldOf("type", "").forGetter(Instance::type),
                    Codec.INT.optionalFieldOf("tier", -1).forGetter(Instance::tier)
            ).apply(instance, Instance::new));

            /**
             * Each filter is checked only when set. Example: a criterion with type "bounty" and
             * tier 2 matches fire(player, anyId, "bounty", 2) but not tier 3 or type "hunt".
             */
            private boolean matches(String id, String kind, int rankTier) {
                if (!this.quest.isEmpty() && !this.quest.equals(id)) {
                    return false;
                }
                if (!this.type.isEmpty() && !this.type.equals(kind)) {
                    return false;
                }
                return this.tier < 0 || this.tier == rankTier;
            }
        }
    }

    /** Filter by rank id, or empty for any rank. */
    public static final class RankTrigger extends SimpleCriterionTrigger<RankTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player, String rank) {
            // A criterion with no rank matches every rank change; otherwise the rank id must be
            // equal exactly.
            this.trigger(player, instance -> instance.rank.isEmpty() || instance.rank.equals(rank));
        }

        public record Instance(Optional<Holder<LootItemCondition>> player,
                               String rank) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    Codec.STRING.optionalFieldOf("rank", "").forGetter(Instance::rank)
            ).apply(instance, Instance::new));
        }
    }

    /** A trigger with no payload worth matching on — firing it is the whole event. */
    public static final class EmptyTrigger extends SimpleCriterionTrigger<EmptyTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player) {
            // Apart from the optional player condition, every tracked criterion of this trigger
            // completes when it fires.
            this.trigger(player, instance -> true);
        }

        public record Instance(Optional<Holder<LootItemCondition>> player)
                implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player)
            ).apply(instance, Instance::new));
        }
    }

    /** Filter by boss id, or empty for any boss. */
    public static final class BossTrigger extends SimpleCriterionTrigger<BossTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player, String boss) {
            this.trigger(player, instance -> instance.boss.isEmpty() || instance.boss.equals(boss));
        }

        public record Instance(Optional<Holder<LootItemCondition>> player,
                               String boss) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    Codec.STRING.optionalFieldOf("boss", "").forGetter(Instance::boss)
            ).apply(instance, Instance::new));
        }
    }

    /** Fires when an ambush is survived at or above a tier floor. */
    public static final class AmbushTrigger extends SimpleCriterionTrigger<AmbushTrigger.Instance> {
        @Override
        public Codec<Instance> codec() {
            return Instance.CODEC;
        }

        public void fire(ServerPlayer player, int tier) {
            // The fired tier must reach the criterion's floor, so surviving a higher tier also
            // satisfies lower-tier criteria.
            this.trigger(player, instance -> tier >= instance.floor());
        }

        /**
         * Two fields read the same floor under two JSON keys, min_tier and tier_min; floor() picks
         * between them.
         */
        public record Instance(Optional<Holder<LootItemCondition>> player, int minTier,
                               int tierMin) implements SimpleCriterionTrigger.SimpleInstance {
            public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
                    Codec.INT.optionalFieldOf("min_tier", -1).forGetter(Instance::minTier),
                    Codec.INT.optionalFieldOf("tier_min", -1).forGetter(Instance::tierMin)
            ).apply(instance, Instance::new));

            /** {@code min_tier} wins when set; otherwise {@code tier_min}, never below 0. */
            private int floor() {
                // Example: min_tier 2 with tier_min 5 gives 2; only tier_min 3 gives 3; neither
                // set gives 0, which any tier of 0 or more meets.
                return this.minTier >= 0 ? this.minTier : Math.max(0, this.tierMin);
            }
        }
    }
}
