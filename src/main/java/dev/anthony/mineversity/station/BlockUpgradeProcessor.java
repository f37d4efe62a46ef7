/*
 * A structure processor that rewrites template blocks as they are placed, using an ordered list of
 * rules. A rule applies when its "from" id equals the block's registry id and its optional
 * property filter matches. The first rule that applies decides the outcome, and later rules are
 * never consulted. That rule's target ids are tried in order until one names a registered block,
 * which then gets copied and forced property values. Block-entity NBT is only ever edited on a
 * copy: its "id" is pointed at a block-entity type valid for the new state, and vault configs get
 * a key item picked from their loot table path.
 */
package dev.anthony.mineversity.station;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Swaps template blocks for the first registered replacement named by a matching rule,
 * optionally keeping the block-entity data.
 */
public final class BlockUpgradeProcessor implements StructureProcessor {

    /** Only "rules" is serialized. */
    public static final MapCodec<BlockUpgradeProcessor> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Rule.CODEC.listOf().fieldOf("rules").forGetter(
                            processor -> processor.rules)
            ).apply(instance, BlockUpgradeProcessor::new));

    /**
     * Rule order matters, because processBlock stops at the first rule whose id and state filter
     * both match.
     */
    private final List<Rule> rules;

    public BlockUpgradeProcessor(List<Rule> rules) {
        // The list is copied into an immutable one, so later changes to the caller's list have no
        // effect; List.copyOf also rejects a null list or null elements.
        this.rules = List.copyOf(rules);
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(
            LevelReader level, BlockPos structurePos, BlockPos pos, BlockPos pivot,
            StructureTemplate.StructureBlockInfo info, StructurePlaceSettings settings) {
        // Entries without a state pass through untouched rather than failing placement.
        if (info == null || info.state() == null) {
            return info;
        }
        Identifier currentId = BuiltInRegistries.BLOCK.getKey(info.state().getBlock());
        if (currentId == null) {
            return info;
        }
        // Once a rule matches, every branch below returns, even when none of its targets is
        // registered. A later rule for the same block therefore never gets a chance.
        for (Rule rule : rules) {
            if (!currentId.equals(rule.fromId())) {
                continue;
            }
            if (!rule.matches(info.state())) {
                continue;
            }
            BlockState upgraded = rule.firstRegistered(info.state());
            // Whether the block is a vault is read from the original template state, before any
            // replacement.
            boolean vault = info.state().is(Blocks.VAULT);
            // No registered target: the block is kept. A vault that carries NBT still has its key
            // item rewritten, on a copy so the template's own tag stays unchanged.
            if (upgraded == null) {
                if (!vault || info.nbt() == null) {
                    return info;
                }
                CompoundTag nbt = info.nbt().copy();
                rewriteVaultKey(nbt);
                return new StructureTemplate.StructureBlockInfo(info.pos(), info.state(), nbt);
            }
            // The replacement gets no block-entity data unless the rule sets keep_block_entity
            // (default false) and the template entry actually had NBT.
            CompoundTag nbt = null;
            if (rule.keepBlockEntity() && info.nbt() != null) {
                nbt = info.nbt().copy();
                rewriteBlockEntityId(nbt, upgraded);
                if (vault) {
                    rewriteVaultKey(nbt);
                }
            }
            return new StructureTemplate.StructureBlockInfo(info.pos(), upgraded, nbt);
        }
        return info;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }

    /**
     * Walks block-entity types in registry iteration order and takes the first whose isValid
     * accepts the new state. If none accepts it, the stale "id" is removed instead.
     */
    private static void rewriteBlockEntityId(CompoundTag nbt, BlockState state) {
        // The source structure's block-entity id is valid only for the template block it started
        // in. Store the type Vanilla accepts for the actually registered replacement state.
        for (var type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (!type.isValid(state)) {
                continue;
            }
            var id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
            if (id != null) {
                nbt.putString("id", id.toString());
            }
            // The loop stops at the first accepting type, so at most one id is ever written.
            return;
        }
        // Reached when no block-entity type accepts the state, for example a plain block with no
        // block entity.
        nbt.remove("id");
    }

    /** Stores the key item matching the vault's loot table in its config. */
    static void rewriteVaultKey(CompoundTag nbt) {
        CompoundTag config = nbt.getCompoundOrEmpty("config");
        // A vault NBT with no "config" compound, or an empty one, is left as it is.
        if (config.isEmpty()) {
            return;
        }
        // A missing loot_table yields the empty string, which keyFor maps to the default trial
        // key.
        String table = config.getStringOr("loot_table", "");
        String key = keyFor(table);
        CompoundTag item = new CompoundTag();
        item.putString("id", key);
        item.putInt("count", 1);
        config.put("key_item", item);
        // The config is put back so the new key_item is stored under nbt even if the compound read
        // above is a detached one.
        nbt.put("config", config);
    }

    /**
     * Picks a key item id by substring tests on the loot table path. "captain_safe" is checked
     * first and so wins over everything else, and the gold group is checked before the red group.
     * For example, a path containing "tx/relay_2" gives "mineversity:keycard_red" when that item
     * is registered, otherwise "minecraft:trial_key".
     */
    static String keyFor(String table) {
        String path = table == null ? "" : table;
        if (path.contains("captain_safe")) {
            return "mineversity:captain_code";
        }
        boolean gold = path.contains("tx/cryo_a")
                || path.contains("tx/cryo_b")
                || path.contains("tx/cryo_c")
                || path.contains("tx/overflow")
                || path.contains("command_bridge_cache");
        boolean red = path.contains("tx/relay_1")
                || path.contains("tx/relay_2")
                || path.contains("tx/sample_case")
                || path.contains("armory_cache");
        String id = gold ? "mineversity:keycard_gold"
                : red ? "mineversity:keycard_red" : "minecraft:trial_key";
        // A chosen keycard that is not in the item registry falls back to the trial key. The
        // captain_safe result is returned before this check and is not looked up.
        if ("minecraft:trial_key".equals(id)
                || BuiltInRegistries.ITEM.containsKey(Identifier.parse(id))) {
            return id;
        }
        return "minecraft:trial_key";
    }

    /**
     * from is the source block id, fromState an optional property filter, and to the target ids in
     * priority order. setProperties are forced onto the chosen target.
     */
    public record Rule(String from, Map<String, String> fromState, List<String> to,
                       boolean copyProperties, boolean keepBlockEntity,
                       Map<String, String> setProperties) {

        /**
         * Only "from" and "to" are required. copy_properties defaults to true, keep_block_entity
         * to false, and both maps default to empty.
         */
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("from").forGetter(Rule::from),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("from_state",
                        Map.of()).forGetter(Rule::fromState),
                Codec.STRING.listOf().fieldOf("to").forGetter(Rule::to),
                Codec.BOOL.optionalFieldOf("copy_properties", true)
                        .forGetter(Rule::copyProperties),
                Codec.BOOL.optionalFieldOf("keep_block_entity", false)
                        .forGetter(Rule::keepBlockEntity),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("set_properties",
                        Map.of()).forGetter(Rule::setProperties)
        ).apply(instance, Rule::new));

        private Identifier fromId() {
            return Identifier.parse(from);
        }

        /**
         * An empty or null filter matches every state of the block. Otherwise each entry must name
         * a property the block has, and its current value's serialized name must equal the given
         * string. A filter of {"facing":"north"} matches only north-facing states, and an unknown
         * property name never matches.
         */
        private boolean matches(BlockState state) {
            if (fromState == null || fromState.isEmpty()) {
                return true;
            }
            for (var entry : fromState.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition()
                        .getProperty(entry.getKey());
                if (property == null || !entry.getValue().equals(name(state, property))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Tries each target id in list order and builds the state from the first usable block.
         * Unparsable ids, unregistered ids, mineversity:reactor_core, and ids that resolve to air
         * without being literally "minecraft:air" are all skipped. Returns null when nothing is
         * usable.
         */
        private BlockState firstRegistered(BlockState from) {
            for (String candidate : to) {
                Identifier id;
                try {
                    id = Identifier.parse(candidate);
                } catch (RuntimeException ignored) {
                    continue;
                }
                if (!BuiltInRegistries.BLOCK.containsKey(id)) {
                    continue;
                }
                if ("mineversity".equals(id.getNamespace())
                        && "reactor_core".equals(id.getPath())) {
                    continue;
                }
                Block block = BuiltInRegistries.BLOCK.getValue(id);
                if (block == null || (block == Blocks.AIR
                        && !"minecraft:air".equals(candidate))) {
                    continue;
                }
                // The state starts from the block's default. Copied properties are applied next
                // and setProperties last, so a forced value overrides a copied one of the same
                // name.
                BlockState state = block.defaultBlockState();
                if (copyProperties) {
                    state = copyProperties(from, state);
                }
                state = apply(state, setProperties);
                return state;
            }
            return null;
        }

        /**
         * Carries over each source property that has a same-named property on the target block.
         * Names the target lacks are skipped silently.
         */
        private static BlockState copyProperties(BlockState from, BlockState to) {
            BlockState result = to;
            for (Property<?> property : from.getProperties()) {
                result = copyOne(result, from, property);
            }
            return result;
        }

        private static <T extends Comparable<T>> BlockState copyOne(
                BlockState result, BlockState from, Property<T> property) {
            Property<?> dest = result.getBlock().getStateDefinition()
                    .getProperty(property.getName());
            if (dest == null) {
                return result;
            }
            // The value travels by its string name, so it transfers between different Property
            // objects that share a name whenever the target can parse that name. For example,
            // facing=north copies across if the target's facing accepts "north".
            return applyOne(result, dest, property.getName(from.getValue(property)));
        }

        /**
         * Unknown property names and values the property cannot parse are ignored, leaving the
         * state unchanged for that entry.
         */
        private static BlockState apply(BlockState state, Map<String, String> values) {
            BlockState result = state;
            if (values == null) {
                return result;
            }
            for (var entry : values.entrySet()) {
                Property<?> property = result.getBlock().getStateDefinition()
                        .getProperty(entry.getKey());
                if (property == null) {
                    continue;
                }
                result = applyOne(result, property, entry.getValue());
            }
            return result;
        }

        private static <T extends Comparable<T>> BlockState applyOne(
                BlockState state, Property<T> property, String value) {
            // A value the property cannot parse leaves the state as it was instead of throwing.
            Optional<T> parsed = property.getValue(value);
            return parsed.<BlockState>map(parsedValue ->
                    state.setValue(property, parsedValue)).orElse(state);
        }

        /**
         * The generic method captures the property's value type so getValue and getName line up.
         */
        private static <T extends Comparable<T>> String name(
                BlockState state, Property<T> property) {
            return property.getName(state.getValue(property));
        }
    }
}
