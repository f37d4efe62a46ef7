/*
 * Lists the tech scripts sold at the tech counter with their prices and the items they unlock, and
 * decides who may buy or use that gear. Faith from the player's lore data allows or denies, while
 * ownership of a script is checked through RecipeScripts by recipe name. A purchase ends in award,
 * which grants the recipe of the same name, and blocked combines faith and ownership to judge a
 * given tech item.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.RecipeScripts;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/** The tech counter's stock: scripts that unlock tech recipes, and the faith rules for using them. */
public final class TechCatalog {
    public static final TagKey<Item> TECH = TagKey.create(Registries.ITEM, Mineversity.id("tech_gear"));
    /**
     * Scripts per page, used by pages().
     */
    public static final int PAGE = 8;

    /**
     * recipe is both the recipe awarded and the ownership key; itemId is the item path it yields,
     * looked up in this mod's namespace.
     */
    public record Script(String recipe, String itemId, int price) {
        public Item item() {
            return BuiltInRegistries.ITEM.getValue(Mineversity.id(itemId));
        }
    }

    /**
     * A script's position in this list is its bit in mask.
     */
    public static final List<Script> SCRIPTS = List.of(
            script("shrink_ray", 80),
            script("laser_blaster", 200),
            script("space_helmet", 120),
            script("mech_walker", "mech_walker_spawn_egg", 180),
            script("mech_skimmer", "mech_skimmer_spawn_egg", 240));

    private TechCatalog() {
    }

    /**
     * Most scripts yield an item with the recipe's own name.
     */
    private static Script script(final String recipe, final int price) {
        return script(recipe, recipe, price);
    }

    private static Script script(final String recipe, final String item, final int price) {
        return new Script(recipe, item, price);
    }

    public static int pages() {
        // Ceiling division: five scripts at eight per page give (5 + 7) / 8 = 1 page; an empty
        // list gives 0.
        return (SCRIPTS.size() + PAGE - 1) / PAGE;
    }

    /** Why this faith may not use technology, or null when it may. */
    public static String denyReason(final ServerPlayer player) {
        dev.anthony.mineversity.lore.LoreData d = LoreService.get(player);
        String faith = d.faith();
        // Only divine, evil and magic may use tech; science is refused outright, and any other
        // value, null included, asks for a faith first.
        if ("science".equals(faith)) return "Science faith cannot use these.";
        if ("divine".equals(faith) || "evil".equals(faith) || "magic".equals(faith)) return null;
        return "Select a faith before buying these.";
    }

    /** The player's faith, capitalized, or "None". */
    public static String faithLabel(final ServerPlayer player) {
        String faith = LoreService.get(player).faith();
        // Upper-cases only the first letter, so divine becomes Divine.
        return faith == null || faith.isEmpty()
                ? "None" : faith.substring(0, 1).toUpperCase(Locale.ROOT) + faith.substring(1);
    }

    public static boolean owns(final ServerPlayer player, final Script script) {
        return RecipeScripts.get(player).has(script.recipe());
    }

    public static long mask(final ServerPlayer player) {
        // Bit i is set when script i is owned, e.g. owning the first and third gives 0b101 = 5.
        // Indexes stop at 62 so the sign bit is never used.
        long mask = 0L;
        for (int i = 0; i < SCRIPTS.size() && i < 63; i++) {
            if (owns(player, SCRIPTS.get(i))) mask |= 1L << i;
        }
        return mask;
    }

    /** Whether a tech item is off-limits: the faith denies it or its script is not owned. Mech spawn eggs never are. */
    public static boolean blocked(final ServerPlayer player, final ItemStack stack) {
        if (stack.isEmpty()) return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Checked before the loop, so an unowned mech script or a denying faith still leaves the
        // eggs usable.
        if ("mech_walker_spawn_egg".equals(id) || "mech_skimmer_spawn_egg".equals(id)) return false;
        for (Script script : SCRIPTS) {
            // The first script whose item matches decides; items in no script are never blocked.
            if (!stack.is(script.item())) continue;
            if (denyReason(player) != null) return true;
            return !RecipeScripts.get(player).has(script.recipe());
        }
        return false;
    }

    /** Awards the script's recipe to the player. */
    public static void award(final ServerPlayer player, final Script script) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, Mineversity.id(script.recipe()));
        // The key is the script's recipe name in this mod's namespace.
        player.awardRecipesByKey(List.of(key));
    }
}
