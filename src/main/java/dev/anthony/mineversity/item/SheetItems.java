/*
 * Registers the remaining sheet items in a fixed order: new sheet foods, plain materials, handheld
 * weapons and gear, song discs, a catch-all pass over every sheet id, spawn eggs, and finally the
 * food, filler and cloth-kit registrations. Most steps first check ModItems.BY_ID, so an id that
 * already has an item is not registered again. The weapons and gear from enderpearl_staff to
 * squid_launcher, and the spawn eggs, are registered without that check. Static ModItems fields
 * such as DART, ENDERPEARL_STAFF and BUBBLE_GUN are filled in along the way.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.sound.ModSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * The remaining sheet items: sheet foods, materials, the handheld weapons, song discs and spawn eggs.
 */
public final class SheetItems {
    /** The whole item sheet by id; ids that already have an item are skipped. */
    private static final String[] SHEET = {
            "ale", "beans", "blow_dart", "bubble_gum", "bubblegun", "burger", "cable",
            "castorium", "chicken_nuggets", "chronobauble", "cloud_boots", "coconut", "cooked_beaver",
            "corn", "dart", "enderpearl_staff", "ent_hammer", "entrails", "fries", "galaxite",
            "glitchbane", "ground_beef", "heart_rock_candy", "heartseeker_bow", "holy_bow", "hotdog",
            "icarus_bow", "icarus_wings", "ice_cream", "jalapeno", "jungle_fruit", "laser_blaster",
            "linen", "orb_of_envy", "orb_of_gluttony", "orb_of_green", "orb_of_lust", "orb_of_planets",
            "orb_of_pride", "orb_of_wrath", "pickaxe_of_greed", "pineapple", "popsicle", "raw_beaver",
            "raw_chicken_nuggets", "rootbeer", "rootbeer_float", "ruby", "shrink_gun", "shrink_ray",
            "squid_launcher", "sun_mace", "taglock_empty", "taglock_full", "tek_armor_piece", "tek_bar",
            "tek_smithing_template", "tissue", "tomato", "wire"};

    /** Plain material items, registered here unless an item with the id already exists. */
    private static final String[] MATERIALS = {"castorium", "galaxite", "orb_of_wrath", "orb_of_envy",
            "orb_of_gluttony", "orb_of_pride", "orb_of_green", "orb_of_lust", "tek_bar",
            "tek_smithing_template", "tek_armor_piece", "dart", "taglock_empty", "taglock_full", "fur"};

    /** Music discs, each playing the jukebox song with the same id. */
    private static final String[] DISCS = {"disc_neon_stride", "disc_gold_floor", "disc_rearview",
            "disc_borough_night", "disc_soft_hands", "disc_bass_crush", "disc_swing_lane",
            "disc_ink_score", "disc_island_haze", "disc_grit_loop", "disc_sky", "disc_icestone",
            "disc_magmastone", "disc_mossstone", "disc_oilsteel", "disc_sewer"};

    /**
     * Static holder only; never instantiated.
     */
    private SheetItems() {
    }

    /** Registers the remaining sheet items in order. */
    public static void register() {
        // This runs before the SHEET pass below, which gives a plain item to any sheet id still
        // missing from ModItems.BY_ID at that point.
        SheetFoods.registerNew();

        // "fur" is listed here but not in SHEET, so this loop is its only registration in this
        // method.
        for (String id : MATERIALS) {
            if (!ModItems.BY_ID.containsKey(id)) {
                Item added = ModItems.simple(id);
                // DART is only set here when this loop creates the dart item itself.
                if ("dart".equals(id)) {
                    ModItems.DART = added;
                }
            }
        }
        // If dart existed before this method, the loop leaves DART unset, so it is taken from the
        // map instead.
        if (ModItems.DART == null) {
            ModItems.DART = ModItems.BY_ID.get("dart");
        }

        // shrink_gun is a ShrinkRayItem, while "shrink_ray" only gets a plain item from the SHEET
        // pass unless it already exists.
        if (!ModItems.BY_ID.containsKey("shrink_gun")) {
            ModItems.register("shrink_gun", ShrinkRayItem::new,
                    new Item.Properties().durability(250).rarity(Rarity.EPIC)
                            .repairable(Items.IRON_INGOT));
        }
        // The following items are registered without a BY_ID check, and each is stored in its
        // ModItems field.
        ModItems.ENDERPEARL_STAFF = ModItems.register("enderpearl_staff", EnderpearlStaffItem::new,
                new Item.Properties().durability(250).rarity(Rarity.RARE));
        ModItems.CHRONOBAUBLE = ModItems.register("chronobauble", Item::new,
                new Item.Properties().stacksTo(1));
        ModItems.CLOUD_BOOTS = ModItems.register("cloud_boots", Item::new,
                new Item.Properties().humanoidArmor(ClothKitItems.CLOUD, ArmorType.BOOTS));

        ModItems.BUBBLE_GUN = ModItems.register("bubblegun", BubbleGunItem::new,
                new Item.Properties());
        ModItems.BLOW_DART = ModItems.register("blow_dart", BlowDartItem::new,
                new Item.Properties().durability(384).rarity(Rarity.UNCOMMON));
        ModItems.SQUID_LAUNCHER = ModItems.register("squid_launcher", SquidLauncherItem::new,
                new Item.Properties().durability(250).repairable(Items.INK_SAC));

        // Each disc plays the jukebox song whose key has the same id, so disc_sky plays the song
        // keyed Mineversity.id("disc_sky").
        for (String id : DISCS) {
            if (!ModItems.BY_ID.containsKey(id)) {
                ResourceKey<JukeboxSong> song =
                        ResourceKey.create(Registries.JUKEBOX_SONG, Mineversity.id(id));
                ModItems.register(id, Item::new, new Item.Properties().stacksTo(1)
                        .rarity(Rarity.RARE).jukeboxPlayable(song));
            }
        }

        // Catch-all: any sheet id registered above is skipped here, and the rest become plain
        // items with no special behaviour.
        for (String id : SHEET) {
            if (!ModItems.BY_ID.containsKey(id)) {
                ModItems.simple(id);
            }
        }

        ModItems.spawnEgg("sleeter_spawn_egg", ModEntities.SLEETER);
        if (!ModItems.BY_ID.containsKey("jeweled_scarab")) {
            ModItems.simple("jeweled_scarab");
        }
        ModItems.spawnEgg("dog_spawn_egg", ModEntities.DOG);
        ModItems.spawnEgg("mummy_spawn_egg", ModEntities.MUMMY);
        ModItems.spawnEgg("scarab_spawn_egg", ModEntities.SCARAB);
        ModItems.spawnEgg("werewolf_spawn_egg", ModEntities.WEREWOLF);

        // These run last, after every sheet id already has an item.
        FoodAndFillerItems.register();
        ClothKitItems.register();
        ModSounds.listMissing();
    }
}
