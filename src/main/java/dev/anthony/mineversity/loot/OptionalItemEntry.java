/*
 * Defines a loot pool entry type that names an item by string and yields it only when that string
 * parses to an id present in the item registry; otherwise it delegates to an optional fallback
 * entry. CODEC reads and writes the entry in loot data, and init registers that codec under
 * optional_item, so init must run before any table using that type is parsed. Each expansion
 * resolves the item afresh. It then emits one weighted entry whose stack passes through the
 * optional modifier function.
 */
package dev.anthony.mineversity.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.ValidationContext;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntry;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A loot entry that rolls an item only if it is registered in this game, otherwise rolls the fallback.
 *  The item name is stored on the entry and resolved at roll time; quality scaled by luck shifts the
 *  weight. */
public final class OptionalItemEntry extends LootPoolEntryContainer {
    /**
     * Every field is optional: name and id default to empty, weight to 1 and quality to 0, while
     * condition, modifier and fallback default to absent. The group order must match the
     * constructor's parameter order, because apply passes the values by position.
     */
    public static final MapCodec<OptionalItemEntry> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Codec.STRING.optionalFieldOf("name", "").forGetter(OptionalItemEntry::storedName),
                    Codec.STRING.optionalFieldOf("id", "").forGetter(OptionalItemEntry::storedId),
                    Codec.INT.optionalFieldOf("weight", 1).forGetter(OptionalItemEntry::weight),
                    Codec.INT.optionalFieldOf("quality", 0).forGetter(OptionalItemEntry::quality),
                    LootItemCondition.CODEC.optionalFieldOf("condition")
                            .forGetter(OptionalItemEntry::conditionHolder),
                    LootItemFunctions.CODEC.optionalFieldOf("modifier")
                            .forGetter(OptionalItemEntry::modifierHolder),
                    LootPoolEntries.CODEC.optionalFieldOf("fallback")
                            .forGetter(OptionalItemEntry::fallback)
            ).apply(instance, OptionalItemEntry::new));

    private final String storedName;
    private final String storedId;
    private final int weight;
    private final int quality;
    private final Optional<LootPoolEntryContainer> fallback;

    public OptionalItemEntry(String storedName, String storedId, int weight, int quality,
            Optional<Holder<LootItemCondition>> condition,
            Optional<Holder<LootItemFunction>> modifier,
            Optional<LootPoolEntryContainer> fallback) {
        super(condition, modifier);
        // Nulls are turned into empty strings so that itemId and resolve never receive null.
        this.storedName = storedName == null ? "" : storedName;
        this.storedId = storedId == null ? "" : storedId;
        this.weight = weight;
        this.quality = quality;
        this.fallback = fallback;
    }

    // Skips registration when the id is already taken.
    public static void init() {
        // Because of this check, a second call to init leaves the registry as it is.
        if (!BuiltInRegistries.LOOT_POOL_ENTRY_TYPE.containsKey(Mineversity.id("optional_item"))) {
            Registry.register(BuiltInRegistries.LOOT_POOL_ENTRY_TYPE,
                    Mineversity.id("optional_item"), CODEC);
        }
    }

    private String storedName() { return storedName; }
    private String storedId() { return storedId; }
    private int weight() { return weight; }
    private int quality() { return quality; }
    /**
     * These private getters exist for the codec's forGetter calls; conditionHolder and
     * modifierHolder expose the condition and modifier fields inherited from
     * LootPoolEntryContainer.
     */
    private Optional<Holder<LootItemCondition>> conditionHolder() { return this.condition; }
    private Optional<Holder<LootItemFunction>> modifierHolder() {
        return this.modifier;
    }
    private Optional<LootPoolEntryContainer> fallback() { return fallback; }

    /** The item this entry means: a non-empty name wins over the id. */
    private String itemId() {
        // Example: a name of minecraft:diamond with an id of minecraft:stone means diamond. An
        // empty name uses the id, and if both are empty, resolve finds no item.
        return storedName.isEmpty() ? storedId : storedName;
    }

    @Override
    public MapCodec<OptionalItemEntry> codec() {
        return CODEC;
    }

    @Override
    public void validate(ValidationContext validator) {
        // The fallback entry is validated as well, so errors inside the nested entry are reported
        // along with this entry's own condition and modifier.
        super.validate(validator);
        this.fallback.ifPresent(entry -> entry.validate(validator));
    }

    @Override
    protected boolean expandRaw(LootContext context, Consumer<LootPoolEntry> output) {
        Item item = resolve();
        // An unresolvable item or air hands expansion to the fallback. With no fallback, nothing
        // is emitted and false is returned.
        if (item == null || item == Items.AIR) {
            return this.fallback.isPresent() && this.fallback.get().expand(context, output);
        }
        // These values are copied into finals for capture by the anonymous LootPoolEntry below.
        final Item roll = item;
        final int baseWeight = weight;
        final int qualityShift = quality;
        final Optional<Holder<LootItemFunction>> mod = this.modifier;
        output.accept(new LootPoolEntry() {
            // Example: weight 5, quality 2 and luck 1.5 give floor(8.0) = 8, while weight 1,
            // quality -3 and luck 1 give floor(-2), which becomes 0.
            @Override
            public int getWeight(float luck) {
                // Base weight shifted by quality scaled with luck, never below zero.
                return Math.max(Mth.floor(baseWeight + qualityShift * luck), 0);
            }

            @Override
            public void createItemStack(Consumer<ItemStack> output, LootContext context) {
                // decorate wraps the consumer so that the modifier, when present, is applied to
                // the single-count stack before it is passed on.
                LootItemFunction.decorate(mod, output, context)
                        .accept(new ItemStack(roll));
            }
        });
        // Returning true reports that this entry produced an entry for the pool to choose from.
        return true;
    }

    private Item resolve() {
        String raw = itemId();
        if (raw.isEmpty()) return null;
        Identifier id;
        try {
            // Identifier.parse throws on malformed text, such as uppercase letters or spaces, and
            // that case is treated the same as an unregistered item.
            id = Identifier.parse(raw);
        } catch (RuntimeException ignored) {
            return null;
        }
        // A well-formed id with no registered item gives null, which expandRaw treats the same as
        // air.
        return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }
}
