package dev.anthony.mineversity.frontier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

/**
 * Kit table rolling and live-mob kit application: find the kit, equip its pieces with the rolled
 * trim/dye/wear and an optional Protection enchant, nudge speed down a hair per step, and set a low drop
 * chance so the kit doesn't shower the ground. Damage fraction values above 1 are read as percentages.
 */
public final class FrontierKits {
    private static final Identifier SPEED = Mineversity.id("frontier_kit");

    private FrontierKits() {
    }

    /**
     * Roll a kit id for a table. When {@code soused} is set, mansion tables swap to "soused_mansion" and
     * all others to "soused". The table is weighted; a missing table degrades to {@code none} and weights
     * summing short fall back to the last entry.
     */
    public static String roll(String tableId, boolean soused, RandomSource random) {
        // Only the part after a colon names the table, so "mineversity:open_world" becomes
        // "open_world"; a null or empty id becomes "open_world".
        String name = tableName(tableId);
        name = resolve(name);
        // Soused replaces the resolved table completely: "mansion" and "mansion_vault" become
        // "soused_mansion" and every other name becomes "soused".
        if (soused) {
            name = switch (name) {
                case "mansion", "mansion_vault" -> "soused_mansion";
                default -> "soused";
            };
        }
        var tables = FrontierData.child(FrontierData.file("kit_tables"), "tables");
        var row = FrontierData.child(tables, name);
        if (row == null) {
            return "none";
        }
        // Weights are summed in the row's key order until they pass r. With {a: 0.2, b: 0.5}, r =
        // 0.6 picks b, and r = 0.8 also returns b because it is the last weight counted. A row
        // with no usable weights returns "none".
        double r = random.nextDouble();
        double run = 0.0;
        String fallback = "none";
        for (var entry : row.entrySet()) {
            // keys starting with _ and non-number values are not weights
            if (entry.getKey().startsWith("_") || !entry.getValue().isJsonPrimitive()
                    || !entry.getValue().getAsJsonPrimitive().isNumber()) {
                continue;
            }
            run += entry.getValue().getAsDouble();
            fallback = entry.getKey();
            if (r <= run) {
                return entry.getKey();
            }
        }
        return fallback;
    }

    /**
     * Equip a kit on a living mob. Tracks which pieces actually landed (the item exists) so the drop-chance
     * treatment hits only those, then rolls the optional enchant on one of them.
     */
    public static void apply(Mob mob, String kitId, RandomSource random) {
        var kits = FrontierData.child(FrontierData.file("armor_kits"), "kits");
        var chosen = FrontierData.child(kits, (kitId == null || kitId.isEmpty()) ? "none" : kitId);
        if (chosen == null) {
            return;
        }

        // Only stacks that were actually put in a slot go in this list. The drop-chance loop and
        // the enchant roll use nothing else.
        List<ItemStack> placed = new ArrayList<>();
        var pieces = FrontierData.child(chosen, "pieces");
        if (pieces != null) {
            equip(mob, pieces, "head", EquipmentSlot.HEAD, random, placed);
            equip(mob, pieces, "chest", EquipmentSlot.CHEST, random, placed);
            equip(mob, pieces, "legs", EquipmentSlot.LEGS, random, placed);
            equip(mob, pieces, "feet", EquipmentSlot.FEET, random, placed);
        }

        // The kit-weight tax: a heavier set drags the movement speed down a hair per step.
        int step = FrontierData.integer(chosen.get("step"), 0);
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing the modifier first keeps reapplied kits from stacking it. It also clears an
            // earlier kit's slowdown when this kit's step is 0.
            speed.removeModifier(SPEED);
            if (step > 0) {
                // This is a flat addition to movement speed. For example, step 3 adds -0.03.
                speed.addPermanentModifier(new AttributeModifier(SPEED, -0.01 * step, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        // Low drop chance on the kit pieces — the gear is furnishing, not loot.
        var kitData = FrontierData.file("armor_kits");
        double dropChance = kitData == null ? 0.085 : FrontierData.num(kitData.get("drop_chance"), 0.085);
        // Slots the kit does not name are left as they were and keep their own drop chance.
        for (ItemStack stack : placed) {
            EquipmentSlot slot = slotOf(mob, stack);
            if (slot != null) {
                mob.setDropChance(slot, (float) dropChance);
            }
        }

        // Ambient enchant roll: a kit `bonus` chance puts Protection on one random piece.
        var bonus = FrontierData.child(chosen, "bonus");
        // The check that placed is not empty also keeps nextInt below from getting a bound of 0.
        if (bonus != null && !placed.isEmpty() && random.nextDouble() < FrontierData.num(bonus.get("chance"), 0.0)) {
            if (mob.level() instanceof ServerLevel server) {
                ItemStack target = placed.get(random.nextInt(placed.size()));
                // This enchants the same stack instance that is in the mob's slot, so the equipped
                // piece changes.
                enchantOne(server, target);
            }
        }
    }

    private static void equip(Mob mob, com.google.gson.JsonObject pieces, String key, EquipmentSlot slot,
                              RandomSource random, List<ItemStack> placed) {
        var piece = FrontierData.child(pieces, key);
        if (piece == null) {
            return;
        }
        Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(FrontierData.text(piece.get("item"), "minecraft:air"))).orElse(null);
        // An item id that is not registered leaves this slot untouched. The stack is also not
        // added to placed.
        if (item == null) {
            return;
        }
        ItemStack stack = new ItemStack(item);
        if (piece.has("dye")) {
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(FrontierData.integer(piece.get("dye"), 0)));
        }
        var trim = FrontierData.child(piece, "trim");
        if (trim != null && mob.level() instanceof ServerLevel server) {
            applyTrim(server, stack, trim);
        }
        // Wear from the drop_damage_fraction [min, max] pair, defaulting to 0.5..0.9.
        if (stack.isDamageableItem()) {
            var kitData = FrontierData.file("armor_kits");
            double min = 0.5;
            double max = 0.9;
            var fracRaw = kitData == null ? null : kitData.get("drop_damage_fraction");
            if (fracRaw != null && fracRaw.isJsonArray() && !fracRaw.getAsJsonArray().isEmpty()) {
                min = FrontierData.num(fracRaw.getAsJsonArray().get(0), 0.5);
                if (fracRaw.getAsJsonArray().size() > 1) {
                    max = FrontierData.num(fracRaw.getAsJsonArray().get(1), min);
                }
            }
            // normalize 0..100 amounts to a 0..1 fraction if larger values were given
            if (min > 1.0) {
                min /= 100.0;
            }
            if (max > 1.0) {
                max /= 100.0;
            }
            // If max is below min, the range collapses and frac equals min. For example, with max
            // damage 240 and frac 0.7, damage is 168.
            double frac = min + random.nextDouble() * Math.max(0.0, max - min);
            int damage = (int) (stack.getMaxDamage() * frac);
            stack.setDamageValue(damage);
        }
        mob.setItemSlot(slot, stack);
        placed.add(stack);
    }

    /**
     * The trim is set only when both the material and the pattern resolve. A missing key falls
     * back to gold or shaper.
     */
    private static void applyTrim(ServerLevel level, ItemStack stack, com.google.gson.JsonObject trim) {
        try {
            var materials = level.registryAccess().lookupOrThrow(Registries.TRIM_MATERIAL);
            var patterns = level.registryAccess().lookupOrThrow(Registries.TRIM_PATTERN);
            var material = materials.get(net.minecraft.resources.ResourceKey.create(Registries.TRIM_MATERIAL,
                    Identifier.parse(FrontierData.text(trim.get("material"), "minecraft:gold")))).orElse(null);
            var pattern = patterns.get(net.minecraft.resources.ResourceKey.create(Registries.TRIM_PATTERN,
                    Identifier.parse(FrontierData.text(trim.get("pattern"), "minecraft:shaper")))).orElse(null);
            if (material != null && pattern != null) {
                stack.set(DataComponents.TRIM, new ArmorTrim(material, pattern));
            }
        } catch (RuntimeException ignored) {
            // a bad trim id or missing registry just leaves the piece plain
        }
    }

    private static void enchantOne(ServerLevel level, ItemStack stack) {
        try {
            var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            var protection = enchantments.get(Enchantments.PROTECTION).orElse(null);
            if (protection != null) {
                stack.enchant(protection, 1);
            }
        } catch (RuntimeException ignored) {
            // keep the plain piece
        }
    }

    /**
     * Slots are matched by identity, not equality. A piece is found only while the mob still holds
     * the exact stack that equip placed.
     */
    private static EquipmentSlot slotOf(Mob mob, ItemStack stack) {
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (mob.getItemBySlot(slot) == stack) {
                return slot;
            }
        }
        return null;
    }

    /** Resolve a possibly-aliased tier name to a real kit table, defaulting to open_world. */
    private static String resolve(String tier) {
        var tables = FrontierData.child(FrontierData.file("kit_tables"), "tables");
        if (tables != null && tables.has(tier)) {
            return tier;
        }
        String alias = alias(tier, 0);
        if (alias != null && tables != null && tables.has(alias)) {
            return alias;
        }
        return "open_world";
    }

    /** Follow the kit_aliases chain with a recursion cap. */
    private static String alias(String tier, int depth) {
        // The depth cap stops an alias loop after five lookups. An alias that maps to itself or to
        // an empty string ends the chain with null.
        if (tier == null || tier.isEmpty() || depth > 4) {
            return null;
        }
        var aliases = FrontierData.child(FrontierData.file("kit_aliases"), "aliases");
        if (aliases != null && aliases.has(tier)) {
            String mapped = FrontierData.text(aliases.get(tier), "");
            if (mapped.isEmpty() || mapped.equals(tier)) {
                return null;
            }
            var tables = FrontierData.child(FrontierData.file("kit_tables"), "tables");
            // If no table is found along the chain, the last mapped name is returned. resolve then
            // rejects it because it has no table.
            return (tables != null && tables.has(mapped)) ? mapped : (alias(mapped, depth + 1) != null ? alias(mapped, depth + 1) : mapped);
        }
        return null;
    }

    private static String tableName(String kitTable) {
        if (kitTable == null || kitTable.isEmpty()) {
            return "open_world";
        }
        int colon = kitTable.indexOf(':');
        return colon >= 0 ? kitTable.substring(colon + 1) : kitTable;
    }

    /** A soused roll for a single member by index, from the party's soused count/chance. */
    public static boolean sousedRoll(com.google.gson.JsonObject party, RandomSource random, int memberIndex, int totalMembers) {
        var soused = FrontierData.child(party, "soused");
        if (soused == null) {
            return false;
        }
        int count = FrontierData.integer(soused.get("count"), 0);
        double chance = FrontierData.num(soused.get("chance"), 0.0);
        if (count <= 0 || chance <= 0.0) {
            return false;
        }
        // Slice by index: early members roll, later ones stand sober.
        return memberIndex < count && random.nextDouble() < chance;
    }

    /** Look up a party member by index, returning null when absent. */
    public static JsonElement member(com.google.gson.JsonObject party, int index) {
        if (party == null || !party.has("members") || !party.get("members").isJsonArray()) {
            return null;
        }
        JsonArray members = party.getAsJsonArray("members");
        return index >= 0 && index < members.size() ? members.get(index) : null;
    }
}
