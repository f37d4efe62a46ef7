/*
 * Builds the wizard's offer list from a seed: essences, wands, the shrinkshroom, powders and two
 * rolled potions. Everything is drawn from one RandomSource in a fixed order, so the same seed
 * always yields the same list. Changing any draw, or the order of the draws, changes the stock for
 * every seed. Unregistered ids and repeated items are dropped, so the list can hold fewer than the
 * ten lines asked for.
 */
package dev.anthony.mineversity.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The wizard's shop: essences, wands, the shrinkshroom and powders picked
 * from a seed, plus two rolled potions.
 */
public final class WizardStock {
    private static final String[] ESSENCES = {
            "fire_essence", "ice_essence", "water_essence", "lightning_essence",
            "light_essence", "darkness_essence", "wind_essence", "earth_essence",
            "nature_essence", "void_essence", "life_essence", "space_essence",
            "forest_essence", "sea_essence", "sun_essence", "galaxy_essence"
    };
    private static final String[] WANDS = {
            "wand_fire", "wand_ice", "wand_water", "wand_lightning",
            "wand_light", "wand_darkness", "wand_wind", "wand_earth",
            "wand_nature", "wand_void", "wand_life", "wand_galaxy"
    };
    private static final String[] POWDERS = {
            "leavze_powder", "bouldze_powder", "blizz_powder",
            "stizz_powder", "bubblze_powder", "spaze_powder"
    };
    private static final String[] HELPFUL = {
            "speed", "strength", "jump", "regeneration", "fire_resistance",
            "night_vision", "water_breathing", "invisibility", "slow_falling"
    };
    private static final String[] HARMFUL = {
            "poison", "weakness", "slowness", "mining_fatigue", "hunger",
            "nausea", "wither", "blindness", "instant_damage", "tiny"
    };

    private WizardStock() {
    }

    /** Builds the shop for a seed: essence, wand, shroom and powder lines plus rolled potions. */
    public static List<TradeLine> offers(int seed) {
        // A seed of 0 is mapped to 1.
        RandomSource random = RandomSource.create(seed == 0 ? 1L : seed);
        List<TradeLine> lines = new ArrayList<>();
        // Picks are drawn with replacement, and add drops repeats. For example, two fire_essence
        // draws leave only two essence lines.
        pick(lines, ESSENCES, 3, random, 1, 28);
        pick(lines, WANDS, 2, random, 1, 72);
        add(lines, "mineversity:shrinkshroom", 1, 24);
        pick(lines, POWDERS, 2, random, 1, 16);
        // Two rolled brews; harmful ones are sold as splash potions.
        for (int brew = 0; brew < 2; brew++) {
            // This parses as a || (b && c). The first brew is harmful half the time, the second
            // two thirds of the time (1/2 + 1/2 × 1/3). nextInt(3) is only drawn on the second
            // brew when nextBoolean is false, which shifts the later draws.
            boolean harmful = random.nextBoolean() || (brew == 1) && random.nextInt(3) == 0;
            String effect = harmful ? HARMFUL[random.nextInt(HARMFUL.length)]
                    : HELPFUL[random.nextInt(HELPFUL.length)];
            // The effect has already been drawn before this override, so the number of draws up to
            // here stays the same whichever branch runs. A "tiny" first brew is always harmful and
            // therefore splash.
            if (brew == 0 && random.nextBoolean()) {
                effect = "tiny";
                harmful = true;
            }
            // The duration ranges from 60 to 100 and the crystal cost from 1 to 3.
            int duration = 60 + random.nextInt(41);
            int crystals = 1 + random.nextInt(3);
            lines.add(TradeLine.potion(effect, duration, harmful, crystals));
        }
        return lines;
    }

    private static void pick(List<TradeLine> lines, String[] ids, int amount,
                             RandomSource random, int quantity, int price) {
        for (int i = 0; i < amount; i++) {
            // Every picked id gets the mod's namespace.
            String id = "mineversity:" + ids[random.nextInt(ids.length)];
            add(lines, id, quantity, price);
        }
    }

    private static void add(List<TradeLine> lines, String id, int quantity, int price) {
        // Ids that do not resolve to a registered item are skipped.
        Item item = TradeLine.resolve(id);
        if (item == Items.AIR) {
            return;
        }
        for (TradeLine existing : lines) {
            // Only item lines (empty effect) count as duplicates, so a potion line with the same
            // icon id never blocks an item.
            if (existing.item().equals(id) && existing.effect().isEmpty()) {
                return;
            }
        }
        lines.add(TradeLine.item(id, quantity, price));
    }
}
