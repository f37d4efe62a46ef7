// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    /** The cooking-time provider coal burns by (the mod names the same key). */
    private static final ResourceKey<ContextIntProvider> COAL_BURN = ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
            Identifier.withDefaultNamespace("cooking/time_coal"));

    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item ACACIA_LOG = register("acacia_log", p -> new BlockItem(Blocks.ACACIA_LOG, p), new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", Item::new, new Item.Properties());
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", p -> new BlockItem(Blocks.ANCIENT_DEBRIS, p), new Item.Properties());
    public static final Item ANDESITE = register("andesite", p -> new BlockItem(Blocks.ANDESITE, p), new Item.Properties());
    /**
     * The anvil is a plain item here, unlike Minecraft's anvil item, which places the anvil block.
     * The same holds below for the diamond block, melon, pumpkin, white wool and the three heads.
     */
    public static final Item ANVIL = register("anvil", Item::new, new Item.Properties());
    public static final Item APPLE = register("apple", Item::new, new Item.Properties().food(food(4, 0.3F)));
    public static final Item ARROW = register("arrow", Item::new, new Item.Properties());
    public static final Item BAKED_POTATO = register("baked_potato", Item::new, new Item.Properties().food(food(5, 0.6F)));
    public static final Item BAMBOO = register("bamboo", p -> new BlockItem(Blocks.BAMBOO, p), new Item.Properties());
    /**
     * Minecraft has separate white and black banner fields whose items place banner blocks. Here
     * both are plain items grouped in a Dyed record.
     */
    public static final Dyed BANNER = new Dyed(register("white_banner", Item::new, new Item.Properties().stacksTo(16)),
            register("black_banner", Item::new, new Item.Properties().stacksTo(16)));
    public static final Item BEDROCK = register("bedrock", p -> new BlockItem(Blocks.BEDROCK, p), new Item.Properties());
    public static final Item BEEF = register("beef", Item::new, new Item.Properties().food(food(3, 0.3F)));
    public static final Item BEETROOT = register("beetroot", Item::new, new Item.Properties().food(food(1, 0.6F)));
    /**
     * These are plain items here, as are the melon and pumpkin seeds, the carrot and the glow
     * berries. In Minecraft, each of them places its crop or plant block.
     */
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", Item::new, new Item.Properties());
    public static final Item BIRCH_LOG = register("birch_log", p -> new BlockItem(Blocks.BIRCH_LOG, p), new Item.Properties());
    public static final Item BLACKSTONE = register("blackstone", p -> new BlockItem(Blocks.BLACKSTONE, p), new Item.Properties());
    public static final Item BLACK_DYE = register("black_dye", Item::new, new Item.Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", Item::new, new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", Item::new, new Item.Properties());
    public static final Item BLUE_DYE = register("blue_dye", Item::new, new Item.Properties());
    public static final Item BONE = register("bone", Item::new, new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", BoneMealItem::new, new Item.Properties());
    public static final Item BOOK = register("book", Item::new, new Item.Properties().enchantable(1));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item BREAD = register("bread", Item::new, new Item.Properties().food(food(5, 0.6F)));
    public static final Item BREEZE_ROD = register("breeze_rod", Item::new, new Item.Properties());
    public static final Item BRICKS = register("bricks", p -> new BlockItem(Blocks.BRICKS, p), new Item.Properties());
    public static final Item BROWN_DYE = register("brown_dye", Item::new, new Item.Properties());
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", p -> new BlockItem(Blocks.BROWN_MUSHROOM, p), new Item.Properties());
    public static final Item CACTUS = register("cactus", p -> new BlockItem(Blocks.CACTUS, p), new Item.Properties());
    public static final Item CARROT = register("carrot", Item::new, new Item.Properties().food(food(3, 0.6F)));
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", p -> new BlockItem(Blocks.CARVED_PUMPKIN, p), new Item.Properties());
    /**
     * The four chainmail pieces only get durability here. They have no equippable component, armor
     * attributes or enchantability, so using one does not put it on, unlike Minecraft's chainmail
     * armor.
     */
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", Item::new, new Item.Properties().durability(195));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", Item::new, new Item.Properties().durability(240));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", Item::new, new Item.Properties().durability(165));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", Item::new, new Item.Properties().durability(225));
    public static final Item CHARCOAL = register("charcoal", Item::new, new Item.Properties().cookingFuel(COAL_BURN));
    public static final Item CHEST = register("chest", p -> new BlockItem(Blocks.CHEST, p), new Item.Properties());
    public static final Item CHICKEN = register("chicken", Item::new, new Item.Properties().food(food(2, 0.3F)));
    public static final Item CLAY = register("clay", p -> new BlockItem(Blocks.CLAY, p), new Item.Properties());
    public static final Item CLAY_BALL = register("clay_ball", Item::new, new Item.Properties());
    public static final Item CLOUD = register("cloud", Item::new, new Item.Properties());
    public static final Item COAL = register("coal", Item::new, new Item.Properties().cookingFuel(COAL_BURN));
    public static final Item COARSE_DIRT = register("coarse_dirt", p -> new BlockItem(Blocks.COARSE_DIRT, p), new Item.Properties());
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", p -> new BlockItem(Blocks.COBBLED_DEEPSLATE, p), new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", p -> new BlockItem(Blocks.COBBLESTONE, p), new Item.Properties());
    public static final Item COBWEB = register("cobweb", p -> new BlockItem(Blocks.COBWEB, p), new Item.Properties());
    public static final Item COCOA_BEANS = register("cocoa_beans", p -> new BlockItem(Blocks.COCOA, p), new Item.Properties());
    public static final Item COD = register("cod", Item::new, new Item.Properties().food(food(2, 0.1F)));
    public static final Item COMPASS = register("compass", Item::new, new Item.Properties().stacksTo(1));
    public static final Item COOKED_BEEF = register("cooked_beef", Item::new, new Item.Properties().food(food(8, 0.8F)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", Item::new, new Item.Properties().food(food(6, 0.6F)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", Item::new, new Item.Properties().food(food(6, 0.8F)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", Item::new, new Item.Properties().food(food(8, 0.8F)));
    public static final Item COOKED_RABBIT = register("cooked_rabbit", Item::new, new Item.Properties().food(food(5, 0.6F)));
    public static final Item COOKIE = register("cookie", Item::new, new Item.Properties().food(food(2, 0.1F)));
    public static final Item COPPER_INGOT = register("copper_ingot", Item::new, new Item.Properties());
    public static final Item CRAFTING_TABLE = register("crafting_table", p -> new BlockItem(Blocks.CRAFTING_TABLE, p), new Item.Properties());
    public static final Item CYAN_DYE = register("cyan_dye", Item::new, new Item.Properties());
    public static final Item DEAD_BUSH = register("dead_bush", p -> new BlockItem(Blocks.DEAD_BUSH, p), new Item.Properties());
    public static final Item DEEPSLATE = register("deepslate", p -> new BlockItem(Blocks.DEEPSLATE, p), new Item.Properties());
    public static final Item DEEPSLATE_BRICKS = register("deepslate_bricks", p -> new BlockItem(Blocks.DEEPSLATE_BRICKS, p), new Item.Properties());
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());
    public static final Item DIAMOND_BLOCK = register("diamond_block", Item::new, new Item.Properties());
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIORITE = register("diorite", p -> new BlockItem(Blocks.DIORITE, p), new Item.Properties());
    public static final Item DIRT = register("dirt", p -> new BlockItem(Blocks.DIRT, p), new Item.Properties());
    /**
     * The elytra has durability alone here. Minecraft's elytra is also equippable in the chest
     * slot, glides, and is repaired with phantom membrane.
     */
    public static final Item ELYTRA = register("elytra", Item::new, new Item.Properties().stacksTo(1).durability(432));
    public static final Item EMERALD = register("emerald", Item::new, new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties().stacksTo(1));
    /**
     * This is eaten with the default consumable, so no status effects are applied, unlike in
     * Minecraft. The same holds for the golden apple, and for raw chicken, rotten flesh, spider
     * eye and poisonous potato, whose side effects Minecraft applies when eaten.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", Item::new, new Item.Properties().food(alwaysEdible(4, 1.2F)));
    public static final Item ENCHANTING_TABLE = register("enchanting_table", p -> new BlockItem(Blocks.ENCHANTING_TABLE, p), new Item.Properties());
    /**
     * These are plain items, so using one passes. Unlike in Minecraft, ender eyes, ender pearls,
     * experience bottles, fire charges, firework rockets, snowballs and wind charges are not
     * thrown or fired here.
     */
    public static final Item ENDER_EYE = register("ender_eye", Item::new, new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", Item::new, new Item.Properties());
    public static final Item FEATHER = register("feather", Item::new, new Item.Properties());
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye", Item::new, new Item.Properties());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", Item::new, new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", Item::new, new Item.Properties());
    /**
     * The fishing rod is a plain item with durability, so it casts no bobber as Minecraft's
     * fishing rod does. Both it and the bow also lack the enchantability Minecraft gives them.
     */
    public static final Item FISHING_ROD = register("fishing_rod", Item::new, new Item.Properties().durability(64));
    public static final Item FLINT = register("flint", Item::new, new Item.Properties());
    public static final Item GHAST_TEAR = register("ghast_tear", Item::new, new Item.Properties());
    public static final Item GLASS = register("glass", p -> new BlockItem(Blocks.GLASS, p), new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", Item::new, new Item.Properties());
    public static final Item GLOWSTONE = register("glowstone", p -> new BlockItem(Blocks.GLOWSTONE, p), new Item.Properties());
    public static final Item GLOW_BERRIES = register("glow_berries", Item::new, new Item.Properties().food(food(2, 0.1F)));
    public static final Item GOLDEN_APPLE = register("golden_apple", Item::new, new Item.Properties().food(alwaysEdible(4, 1.2F)));
    public static final Item GOLDEN_CARROT = register("golden_carrot", Item::new, new Item.Properties().food(food(6, 1.2F)));
    public static final Item GOLD_BLOCK = register("gold_block", p -> new BlockItem(Blocks.GOLD_BLOCK, p), new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", Item::new, new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", Item::new, new Item.Properties());
    public static final Item GRANITE = register("granite", p -> new BlockItem(Blocks.GRANITE, p), new Item.Properties());
    public static final Item GRAVEL = register("gravel", p -> new BlockItem(Blocks.GRAVEL, p), new Item.Properties());
    public static final Item GRAY_DYE = register("gray_dye", Item::new, new Item.Properties());
    public static final Item GREEN_DYE = register("green_dye", Item::new, new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", Item::new, new Item.Properties());
    public static final Item HAY_BLOCK = register("hay_block", p -> new BlockItem(Blocks.HAY_BLOCK, p), new Item.Properties());
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", Item::new, new Item.Properties());
    public static final Item HONEYCOMB = register("honeycomb", HoneycombItem::new, new Item.Properties());
    /**
     * In Minecraft, honey is drunk rather than eaten, clears poison and leaves a glass bottle.
     * Here it uses the default food consumable and has no crafting remainder.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", Item::new, new Item.Properties().food(food(6, 0.1F)).stacksTo(16));
    public static final Item INK_SAC = register("ink_sac", Item::new, new Item.Properties());
    public static final Item IRON_AXE = register("iron_axe", AxeItem::new, new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item IRON_BOOTS = register("iron_boots", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.BOOTS));
    public static final Item IRON_CHAIN = register("iron_chain", p -> new BlockItem(Blocks.IRON_CHAIN, p), new Item.Properties());
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.CHESTPLATE));
    public static final Item IRON_HELMET = register("iron_helmet", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET));
    /**
     * The iron hoe is a plain item, so using it on dirt or grass tills nothing, unlike Minecraft's
     * hoe. The iron shovel and wooden hoe here likewise make no paths or farmland.
     */
    public static final Item IRON_HOE = register("iron_hoe", Item::new, new Item.Properties().hoe(ToolMaterial.IRON, -2.0F, -1.0F));
    public static final Item IRON_INGOT = register("iron_ingot", Item::new, new Item.Properties());
    public static final Item IRON_LEGGINGS = register("iron_leggings", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.LEGGINGS));
    public static final Item IRON_NUGGET = register("iron_nugget", Item::new, new Item.Properties());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new, new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item IRON_SHOVEL = register("iron_shovel", Item::new, new Item.Properties().shovel(ToolMaterial.IRON, 1.5F, -3.0F));
    public static final Item IRON_SWORD = register("iron_sword", Item::new, new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item JUNGLE_LOG = register("jungle_log", p -> new BlockItem(Blocks.JUNGLE_LOG, p), new Item.Properties());
    public static final Item JUNGLE_SAPLING = register("jungle_sapling", p -> new BlockItem(Blocks.JUNGLE_SAPLING, p), new Item.Properties());
    public static final Item KELP = register("kelp", p -> new BlockItem(Blocks.KELP, p), new Item.Properties());
    public static final Item LANTERN = register("lantern", p -> new BlockItem(Blocks.LANTERN, p), new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", Item::new, new Item.Properties());
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p), new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item LEAD = register("lead", Item::new, new Item.Properties());
    public static final Item LEATHER = register("leather", Item::new, new Item.Properties());
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.LEATHER, ArmorType.CHESTPLATE));
    public static final Item LIGHT_BLUE_DYE = register("light_blue_dye", Item::new, new Item.Properties());
    public static final Item LIGHT_GRAY_DYE = register("light_gray_dye", Item::new, new Item.Properties());
    public static final Item LIME_DYE = register("lime_dye", Item::new, new Item.Properties());
    public static final Item LINGERING_POTION = register("lingering_potion", Item::new, new Item.Properties().stacksTo(1));
    public static final Item MAGENTA_DYE = register("magenta_dye", Item::new, new Item.Properties());
    public static final Item MELON = register("melon", Item::new, new Item.Properties());
    public static final Item MELON_SEEDS = register("melon_seeds", Item::new, new Item.Properties());
    public static final Item MELON_SLICE = register("melon_slice", Item::new, new Item.Properties().food(food(2, 0.3F)));
    /**
     * No consumable is set, so milk cannot be drunk here and clears no effects, unlike Minecraft's
     * milk bucket.
     */
    public static final Item MILK_BUCKET = register("milk_bucket", Item::new, new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item MOSS_BLOCK = register("moss_block", p -> new BlockItem(Blocks.MOSS_BLOCK, p), new Item.Properties());
    public static final Item MUD = register("mud", p -> new BlockItem(Blocks.MUD, p), new Item.Properties());
    public static final Item MUTTON = register("mutton", Item::new, new Item.Properties().food(food(2, 0.3F)));
    public static final Item NAME_TAG = register("name_tag", Item::new, new Item.Properties());
    public static final Item NETHERITE_BOOTS = register("netherite_boots", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.BOOTS));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.CHESTPLATE));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.HELMET));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", Item::new, new Item.Properties().humanoidArmor(ArmorMaterials.NETHERITE, ArmorType.LEGGINGS));
    public static final Item NETHERITE_SWORD = register("netherite_sword", Item::new, new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0F, -2.4F));
    public static final Item NETHER_STAR = register("nether_star", Item::new, new Item.Properties());
    public static final Item OAK_BOAT = register("oak_boat", Item::new, new Item.Properties().stacksTo(1));
    public static final Item OAK_LEAVES = register("oak_leaves", p -> new BlockItem(Blocks.OAK_LEAVES, p), new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", p -> new BlockItem(Blocks.OAK_LOG, p), new Item.Properties());
    public static final Item OAK_PLANKS = register("oak_planks", p -> new BlockItem(Blocks.OAK_PLANKS, p), new Item.Properties());
    public static final Item OAK_SAPLING = register("oak_sapling", p -> new BlockItem(Blocks.OAK_SAPLING, p), new Item.Properties());
    public static final Item ORANGE_DYE = register("orange_dye", Item::new, new Item.Properties());
    public static final Item PAPER = register("paper", Item::new, new Item.Properties());
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane", Item::new, new Item.Properties());
    public static final Item PINK_DYE = register("pink_dye", Item::new, new Item.Properties());
    public static final Item PLAYER_HEAD = register("player_head", Item::new, new Item.Properties());
    public static final Item PODZOL = register("podzol", p -> new BlockItem(Blocks.PODZOL, p), new Item.Properties());
    public static final Item POISONOUS_POTATO = register("poisonous_potato", Item::new, new Item.Properties().food(food(2, 0.3F)));
    public static final Item POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", p -> new BlockItem(Blocks.POLISHED_BLACKSTONE_BRICKS, p), new Item.Properties());
    public static final Item POPPY = register("poppy", p -> new BlockItem(Blocks.POPPY, p), new Item.Properties());
    public static final Item PORKCHOP = register("porkchop", Item::new, new Item.Properties().food(food(3, 0.3F)));
    public static final Item POTATO = register("potato", p -> new BlockItem(Blocks.POTATOES, p), new Item.Properties().food(food(1, 0.3F)));
    /**
     * Potions here are plain items without potion contents. Minecraft's potion is drunk and its
     * splash and lingering potions are thrown, none of which happens here.
     */
    public static final Item POTION = register("potion", Item::new, new Item.Properties().stacksTo(1));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", Item::new, new Item.Properties());
    public static final Item PUMPKIN = register("pumpkin", Item::new, new Item.Properties());
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", Item::new, new Item.Properties());
    public static final Item PURPLE_DYE = register("purple_dye", Item::new, new Item.Properties());
    public static final Item RABBIT = register("rabbit", Item::new, new Item.Properties().food(food(3, 0.3F)));
    public static final Item RABBIT_FOOT = register("rabbit_foot", Item::new, new Item.Properties());
    public static final Item RAW_COPPER = register("raw_copper", Item::new, new Item.Properties());
    public static final Item RAW_GOLD = register("raw_gold", Item::new, new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", Item::new, new Item.Properties());
    public static final Item REDSTONE = register("redstone", Item::new, new Item.Properties());
    public static final Item REDSTONE_BLOCK = register("redstone_block", p -> new BlockItem(Blocks.REDSTONE_BLOCK, p), new Item.Properties());
    public static final Item REDSTONE_LAMP = register("redstone_lamp", p -> new BlockItem(Blocks.REDSTONE_LAMP, p), new Item.Properties());
    public static final Item RED_DYE = register("red_dye", Item::new, new Item.Properties());
    public static final Item RED_SAND = register("red_sand", p -> new BlockItem(Blocks.RED_SAND, p), new Item.Properties());
    public static final Item ROOTED_DIRT = register("rooted_dirt", p -> new BlockItem(Blocks.ROOTED_DIRT, p), new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", Item::new, new Item.Properties().food(food(4, 0.1F)));
    public static final Item SADDLE = register("saddle", Item::new, new Item.Properties().stacksTo(1));
    public static final Item SALMON = register("salmon", Item::new, new Item.Properties().food(food(2, 0.1F)));
    public static final Item SAND = register("sand", p -> new BlockItem(Blocks.SAND, p), new Item.Properties());
    /**
     * Shears get durability only, with no tool material or mining rules. So
     * ItemStack.isCorrectToolForDrops is false for shears on every block, unlike Minecraft's
     * shears.
     */
    public static final Item SHEARS = register("shears", Item::new, new Item.Properties().durability(238));
    public static final Item SKELETON_SKULL = register("skeleton_skull", Item::new, new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", Item::new, new Item.Properties());
    public static final Item SNOWBALL = register("snowball", Item::new, new Item.Properties().stacksTo(16));
    public static final Item SOUL_TORCH = register("soul_torch", p -> new BlockItem(Blocks.SOUL_TORCH, p), new Item.Properties());
    public static final Item SPIDER_EYE = register("spider_eye", Item::new, new Item.Properties().food(food(2, 0.8F)));
    public static final Item SPLASH_POTION = register("splash_potion", Item::new, new Item.Properties().stacksTo(1));
    public static final Item SPRUCE_LOG = register("spruce_log", p -> new BlockItem(Blocks.SPRUCE_LOG, p), new Item.Properties());
    public static final Item SPYGLASS = register("spyglass", Item::new, new Item.Properties().stacksTo(1));
    public static final Item STICK = register("stick", Item::new, new Item.Properties());
    public static final Item STONE = register("stone", p -> new BlockItem(Blocks.STONE, p), new Item.Properties());
    public static final Item STONE_BRICKS = register("stone_bricks", p -> new BlockItem(Blocks.STONE_BRICKS, p), new Item.Properties());
    /**
     * Only durability is set here, unlike the other swords here and Minecraft's stone sword. So it
     * adds no attack damage or speed modifiers and has no tool material.
     */
    public static final Item STONE_SWORD = register("stone_sword", Item::new, new Item.Properties().durability(131));
    public static final Item STRING = register("string", Item::new, new Item.Properties());
    public static final Item SUGAR = register("sugar", Item::new, new Item.Properties());
    public static final Item SUGAR_CANE = register("sugar_cane", p -> new BlockItem(Blocks.SUGAR_CANE, p), new Item.Properties());
    public static final Item SWEET_BERRIES = register("sweet_berries", p -> new BlockItem(Blocks.SWEET_BERRY_BUSH, p), new Item.Properties().food(food(2, 0.1F)));
    public static final Item TORCH = register("torch", p -> new BlockItem(Blocks.TORCH, p), new Item.Properties());
    public static final Item TUFF = register("tuff", p -> new BlockItem(Blocks.TUFF, p), new Item.Properties());
    public static final Item VINE = register("vine", p -> new BlockItem(Blocks.VINE, p), new Item.Properties());
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p), new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item WHEAT = register("wheat", Item::new, new Item.Properties());
    public static final Item WHEAT_SEEDS = register("wheat_seeds", p -> new BlockItem(Blocks.WHEAT, p), new Item.Properties());
    public static final Item WHITE_DYE = register("white_dye", Item::new, new Item.Properties());
    public static final Item WHITE_WOOL = register("white_wool", Item::new, new Item.Properties());
    public static final Item WIND_CHARGE = register("wind_charge", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WITHER_ROSE = register("wither_rose", p -> new BlockItem(Blocks.WITHER_ROSE, p), new Item.Properties());
    public static final Item WOODEN_AXE = register("wooden_axe", AxeItem::new, new Item.Properties().axe(ToolMaterial.WOOD, 6.0F, -3.2F));
    public static final Item WOODEN_HOE = register("wooden_hoe", Item::new, new Item.Properties().hoe(ToolMaterial.WOOD, 0.0F, -3.0F));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", Item::new, new Item.Properties().pickaxe(ToolMaterial.WOOD, 1.0F, -2.8F));
    public static final Item WOODEN_SWORD = register("wooden_sword", Item::new, new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
    public static final Item WRITABLE_BOOK = register("writable_book", WritableBookItem::new, new Item.Properties().stacksTo(1));
    public static final Item YELLOW_DYE = register("yellow_dye", Item::new, new Item.Properties());
    public static final Item ZOMBIE_HEAD = register("zombie_head", Item::new, new Item.Properties());

    private Items() {
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static FoodProperties alwaysEdible(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).alwaysEdible().build();
    }

    /** An item that comes in dye colours; the mod names the white and black ones. */
    public record Dyed(Item white, Item black) {
    }
}
