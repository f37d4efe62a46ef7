/*
 * Builds a shop's trade list from the biome at the shop's position. offers reads the biome key's
 * path and picks one themed item set by substring tests. add turns each item id, stack size and
 * credit price into a TradeLine. The selling flag switches add from whole-stack purchases to
 * single-item payouts, so one table serves both directions. addTomato appends one more line
 * through the same rule to a list the caller already holds, and no state is kept between calls.
 */
package dev.anthony.mineversity.menu;

import dev.anthony.mineversity.world.Space;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

// Per-biome trade lists for shops.
public final class BiomeShop {
    private BiomeShop() {
    }

    // The offer list for a shop at this location, chosen by the biome path (or the Space dimension).
    public static List<TradeLine> offers(ServerLevel level, BlockPos pos, boolean selling) {
        // A biome with no registry key yields an empty path, which matches none of the substring
        // tests below, so it lands in the final plains-and-other branch unless the level is the
        // Space dimension.
        String n = level.getBiome(pos).unwrapKey().map(k -> k.identifier().getPath()).orElse("");
        // Inside the Space dimension the biome is ignored and the space list is always used;
        // elsewhere, a path containing space, asteroid or starry gets the same list.
        boolean space = level.dimension() == Space.LEVEL
                || n.contains("space") || n.contains("asteroid") || n.contains("starry");
        List<TradeLine> o = new ArrayList<>();
        // Branches are tested top to bottom and the first match wins, so order settles overlaps:
        // stony_shore takes the coastal list before the mountain test for stony, and any path
        // containing end takes the End list before the later tests.
        if (space) {
            // Space: asteroid and comet blocks, basic supplies
            add(o, "mineversity:asteroid", 8, 16, selling);
            add(o, "mineversity:comet", 8, 16, selling);
            add(o, "minecraft:iron_ingot", 1, 24, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            add(o, "mineversity:cobbled_asteroid", 8, 12, selling);
        } else if (n.contains("purgatory") || n.contains("desolate")) {
            // Purgatory: sand, stone, glass
            add(o, "mineversity:purgatory_sand", 8, 8, selling);
            add(o, "mineversity:purgatory_stone", 16, 12, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:bone", 4, 4, selling);
            add(o, "minecraft:rotten_flesh", 4, 4, selling);
        } else if (n.contains("nether") || n.contains("basalt") || n.contains("crimson") || n.contains("warped")
                || n.contains("soul") || n.contains("delta")) {
            // Nether: stems, quartz, wart, ghast loot
            add(o, "minecraft:nether_wart", 4, 8, selling);
            add(o, "minecraft:quartz", 4, 10, selling);
            // Warped paths get warped stems; every other path that reaches this branch, such as a
            // basalt or soul one, gets crimson stems.
            add(o, n.contains("warped") ? "minecraft:warped_stem" : "minecraft:crimson_stem", 8, 12, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:magma_cream", 2, 12, selling);
            add(o, "minecraft:ghast_tear", 1, 28, selling);
            add(o, "minecraft:gold_nugget", 4, 6, selling);
        } else if (n.contains("end")) {
            // End: end stone, obsidian, fruit
            add(o, "minecraft:chorus_fruit", 4, 8, selling);
            add(o, "minecraft:ender_pearl", 1, 22, selling);
            add(o, "minecraft:end_stone", 8, 8, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:obsidian", 2, 16, selling);
        } else if (n.contains("ocean") || n.contains("beach") || n.contains("river") || n.contains("stony_shore")) {
            // Coastal: sand, fish, kelp, glass
            add(o, "minecraft:kelp", 8, 4, selling);
            add(o, "minecraft:prismarine_shard", 4, 8, selling);
            add(o, "minecraft:sand", 8, 4, selling);
            add(o, "minecraft:glass", 8, 6, selling);
            add(o, "minecraft:cod", 2, 5, selling);
            add(o, "minecraft:salmon", 2, 6, selling);
        } else if (n.contains("swamp") || n.contains("mangrove") || n.contains("creek")) {
            // Swamp: slime, clay, sugar cane, willow
            add(o, "minecraft:sugar_cane", 4, 4, selling);
            add(o, "minecraft:clay_ball", 8, 6, selling);
            // Mangrove and creek paths sell the mod's willow log, while a plain swamp path sells
            // oak.
            add(o, n.contains("mangrove") || n.contains("creek") ? "mineversity:willow_log" : "minecraft:oak_log", 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:slime_ball", 2, 10, selling);
            add(o, "minecraft:lily_pad", 2, 4, selling);
        } else if (n.contains("jungle") || n.contains("bamboo")) {
            // Jungle: bamboo, cocoa, melon
            add(o, "minecraft:cocoa_beans", 4, 6, selling);
            add(o, "minecraft:melon_slice", 4, 4, selling);
            add(o, "minecraft:jungle_log", 8, 12, selling);
            add(o, "minecraft:bamboo", 8, 4, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:feather", 4, 4, selling);
        } else if (n.contains("desert") || n.contains("badlands") || n.contains("oasis")) {
            // Desert: sandstone, cactus, gold
            add(o, "minecraft:cactus", 4, 6, selling);
            add(o, "minecraft:gold_ingot", 1, 26, selling);
            // Only oasis paths swap sandstone for the mod's palm log; desert and badlands keep
            // sandstone.
            add(o, n.contains("oasis") ? "mineversity:palm_log" : "minecraft:sandstone", 8, 8, selling);
            add(o, "minecraft:glass", 8, 6, selling);
            add(o, "minecraft:rotten_flesh", 4, 4, selling);
            add(o, "minecraft:bone", 4, 4, selling);
        } else if (n.contains("savanna")) {
            // Savanna: leather, wheat, gold, acacia
            add(o, "minecraft:wheat", 8, 5, selling);
            add(o, "minecraft:gold_nugget", 4, 6, selling);
            add(o, "minecraft:acacia_log", 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:leather", 2, 6, selling);
        } else if (n.contains("taiga") || n.contains("snow") || n.contains("grove") || n.contains("frozen") || n.contains("ice")) {
            // Snowy: coal, spruce wood, packed ice
            add(o, "minecraft:sweet_berries", 4, 4, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            // The fabled log needs both ice and fabled in the path; a fabled path that matched
            // here through taiga, snow, grove or frozen but has no ice still gets spruce, and
            // never reaches the later fabled branch.
            add(o, n.contains("ice") && n.contains("fabled") ? "mineversity:fabled_log" : "minecraft:spruce_log", 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:packed_ice", 4, 8, selling);
            add(o, "minecraft:bone", 4, 4, selling);
        } else if (n.contains("peak") || n.contains("hill") || n.contains("mountain") || n.contains("stony")
                || (n.contains("meadow") && n.contains("wind"))) {
            // Mountain: iron, emeralds, glass
            add(o, "minecraft:iron_ingot", 1, 22, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            add(o, "minecraft:emerald", 1, 36, selling);
            add(o, "minecraft:spruce_log", 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:bone", 4, 4, selling);
        } else if (n.contains("mushroom")) {
            // Mushroom fields: mushrooms, stems, leather
            add(o, "minecraft:red_mushroom", 4, 6, selling);
            add(o, "minecraft:brown_mushroom", 4, 6, selling);
            add(o, "minecraft:mushroom_stem", 4, 8, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:leather", 2, 6, selling);
        } else if (n.contains("fabled")) {
            // Fabled Forest: blueberry/onion, fabled log, feather
            add(o, "mineversity:blueberry", 4, 6, selling);
            add(o, "mineversity:onion", 4, 6, selling);
            add(o, "mineversity:fabled_log", 8, 14, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:feather", 4, 4, selling);
            add(o, "minecraft:iron_ingot", 1, 22, selling);
        } else if (n.contains("pine")) {
            // Pine Forest: pine log, berries
            add(o, "minecraft:sweet_berries", 4, 4, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            add(o, "mineversity:pine_log", 8, 12, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:feather", 4, 4, selling);
        } else if (n.contains("prism")) {
            // Prismatic Forest: palm log, cocoa, prismarine
            add(o, "minecraft:cocoa_beans", 4, 6, selling);
            add(o, "mineversity:prismatic_palm_log", 8, 14, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:prismarine_shard", 4, 8, selling);
            add(o, "minecraft:cod", 2, 5, selling);
        } else if (n.contains("dark_forest") || n.contains("forest") || n.contains("birch")) {
            // Birch is tested before dark, so a path holding both gets birch; a path with neither,
            // such as a plain forest, gets oak.
            String wood = n.contains("birch") ? "minecraft:birch_log" : n.contains("dark") ? "minecraft:dark_oak_log" : "minecraft:oak_log";
            add(o, "minecraft:apple", 2, 4, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            add(o, wood, 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:feather", 4, 4, selling);
            add(o, "minecraft:leather", 2, 6, selling);
            add(o, "minecraft:red_mushroom", 2, 4, selling);
        } else {
            // Plains and any other biome: wheat, carrots, logs
            add(o, "minecraft:wheat", 8, 5, selling);
            add(o, "minecraft:carrot", 4, 4, selling);
            add(o, "minecraft:coal", 4, 6, selling);
            add(o, "minecraft:iron_ingot", 1, 22, selling);
            add(o, "minecraft:oak_log", 8, 10, selling);
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:leather", 2, 6, selling);
            add(o, "minecraft:feather", 4, 4, selling);
        }
        // The list is empty only when every id in the chosen branch resolved to air and was
        // skipped; the fallback also goes through add, so it can stay empty too.
        if (o.isEmpty()) {
            add(o, "minecraft:glass", 8, 8, selling);
            add(o, "minecraft:oak_log", 8, 10, selling);
        }
        // A longer list is cut to its first eight lines, so earlier add calls in a branch win; the
        // cut is a subList view backed by o.
        return o.size() > 8 ? o.subList(0, 8) : o; // at most eight offers
    }

    // Adds the tomato line to an existing offer list.
    public static void addTomato(List<TradeLine> o, boolean selling) {
        // Same add rule, so selling pays (6 / 4) / 2 = 0, raised to 1 credit, and buying costs 6
        // for four; this line is appended after offers has applied its cap.
        add(o, "mineversity:tomato", 4, 6, selling);
    }

    // Buying lists the whole stack at its price; selling pays half the per-item price, at least 1.
    private static void add(List<TradeLine> o, String id, int stack, int priceCredits, boolean selling) {
        // Ids that resolve to air are dropped, which shortens a branch's list rather than failing.
        Item item = TradeLine.resolve(id);
        if (item == Items.AIR) {
            return; // unknown item
        }
        if (selling) {
            // Integer division at each step: iron at 1 for 24 pays 12, emerald at 1 for 36 pays
            // 18, glass at 8 for 8 gives 1 / 2 = 0, raised to 1; the inner max keeps a zero stack
            // from dividing by zero.
            int price = Math.max(1, (priceCredits / Math.max(1, stack)) / 2);
            o.add(TradeLine.item(id, 1, price));
        } else {
            // Buying keeps the branch's stack size and charges the full stack price.
            o.add(TradeLine.item(id, stack, priceCredits));
        }
    }
}
