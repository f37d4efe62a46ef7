/*
 * Holds one dungeon's settings, read from a JSON object, and resolves its string ids against the
 * game registries when asked. read fills absent text fields with empty strings and absent
 * participant settings with defaults. The constructor turns the three loot-table strings into
 * loot-table keys at load time. Boss, item and altar lookups return null or false instead of
 * throwing when an id is blank, cannot be parsed or is not registered.
 */
package dev.anthony.mineversity.dungeon;

import com.google.gson.JsonObject;

import dev.anthony.mineversity.Mineversity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/** One dungeon's definition, from {@code data/<ns>/dungeon/<id>.json}. */
public final class DungeonDef {
    public final String id, brick, fragment, summonItem, lootBag;
    public final ResourceKey<LootTable> lootBagTable;
    public final String boss, bossAltar;
    public final ResourceKey<LootTable> bossDropTable, trialReward;
    /**
     * Radius in blocks around the dead boss within which a participant must stand; defaults to 96.
     */
    public final double participantRadius;
    /**
     * How many ticks before the boss's death a player's last hit may lie and still count; the
     * default of 12000 is ten minutes at 20 ticks per second.
     */
    public final int participantWindowTicks;

    private DungeonDef(String id, String brick, String fragment, String summonItem, String lootBag, String lootBagTable,
                       String boss, String bossAltar, String bossDropTable, String trialReward,
                       double participantRadius, int participantWindowTicks) {
        this.id = id;
        this.brick = brick;
        this.fragment = fragment;
        this.summonItem = summonItem;
        this.lootBag = lootBag;
        this.lootBagTable = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.parse(lootBagTable));
        this.boss = boss;
        this.bossAltar = bossAltar;
        this.bossDropTable = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.parse(bossDropTable));
        this.trialReward = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.parse(trialReward));
        this.participantRadius = participantRadius;
        this.participantWindowTicks = participantWindowTicks;
    }

    public static DungeonDef read(String path, JsonObject json) {
        // When the JSON has no id, the path passed in by the loader is used instead.
        String id = json.has("id") ? json.get("id").getAsString() : path;
        return new DungeonDef(id, text(json, "brick"), text(json, "fragment"), text(json, "summon_item"),
            text(json, "loot_bag"), text(json, "loot_bag_table"), text(json, "boss"), text(json, "boss_altar"),
            text(json, "boss_drop_table"), text(json, "trial_reward"),
            json.has("participant_radius") ? json.get("participant_radius").getAsDouble() : 96.0,
            json.has("participant_window_ticks") ? json.get("participant_window_ticks").getAsInt() : 12000);
    }

    /** Boss ids already warned about as unregistered, so each is logged once. */
    private static final Set<String> MISSING_BOSS = ConcurrentHashMap.newKeySet();

    /** Resolved boss entity type, or null if blank, invalid or unregistered. */
    public EntityType<?> bossType() {
        if (boss == null || boss.isEmpty()) return null;
        Identifier bossId;
        // An unparseable boss string resolves to null without a warning; only an id that parses
        // but is not registered gets logged.
        try { bossId = Identifier.parse(boss); } catch (RuntimeException invalid) { return null; }
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(bossId)) {
            // Set.add returns true only the first time a given boss string is seen, so each
            // distinct id is warned about once for the life of the process.
            if (MISSING_BOSS.add(boss)) Mineversity.LOGGER.warn("Dungeon {} boss {} is not registered; summon skipped", id, boss);
            return null;
        }
        return BuiltInRegistries.ENTITY_TYPE.getValue(bossId);
    }

    public Item lootBagItem() { return item(lootBag); }

    public ItemStack lootBagStack() {
        Item item = lootBagItem();
        // When the bag item cannot be resolved, the result is the empty stack, and callers check
        // isEmpty before dropping or giving it.
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    public boolean altarMatches(Block block) {
        if (block == null || bossAltar == null || bossAltar.isEmpty()) return false;
        // The block's registry id is compared with the parsed altar id; an altar written without a
        // namespace parses into the minecraft namespace.
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
        try { return blockId != null && blockId.equals(Identifier.parse(bossAltar)); }
        catch (RuntimeException invalid) { return false; }
    }

    /** Resolves an item id; null when blank, invalid or unregistered. */
    private static Item item(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        try {
            Identifier itemId = Identifier.parse(raw);
            return BuiltInRegistries.ITEM.containsKey(itemId) ? BuiltInRegistries.ITEM.getValue(itemId) : null;
        } catch (RuntimeException invalid) { return null; }
    }

    private static String text(JsonObject json, String field) {
        // Missing fields and explicit JSON nulls both become the empty string.
        return json.has(field) && !json.get(field).isJsonNull() ? json.get(field).getAsString() : "";
    }
}
