/*
 * Creates and registers the mod's items in one fixed sequence started by init. Each item is also
 * recorded in two shared collections beside the game's item registry: BY_ID, keyed by short id in
 * registration order, and CREATIVE, the ordered creative-tab list. Helpers such as coin, essence,
 * unique, bow, wand and riverFood only assemble an Item.Properties and a factory, then pass them
 * to register, which sets the registry key on the properties, builds the item, registers it and
 * records it in both collections; hidden and spawnEggAlias do the same but skip CREATIVE. Order
 * matters: the wands and the radiation blaster look up essences in BY_ID by id, so those essences
 * must be registered first, and the public item fields stay null until init has run. init also
 * calls into other content classes at fixed points in the sequence.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleItems;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.cantara.CantaraItems;
import dev.anthony.mineversity.chitterdeep.ChitterdeepItems;
import dev.anthony.mineversity.dungeon.DungeonItems;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.entity.boss.Element;
import dev.anthony.mineversity.entity.HostileFamilies;
import dev.anthony.mineversity.entity.HostileSpecies;
import dev.anthony.mineversity.entity.tiny.TinyBugs;
import dev.anthony.mineversity.frontier.FrontierAliases;
import dev.anthony.mineversity.frontier.FrontierItems;
import dev.anthony.mineversity.lastlight.LastLightItems;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.nimbrel.NimbrelItems;
import dev.anthony.mineversity.pelagia.PelagiaItems;
import dev.anthony.mineversity.tickfall.TickfallItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;

/** All Mineversity items. */
public final class ModItems {

    /** id → item, in registration order. */
    public static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    /** The creative tab's contents, in order. */
    public static final List<Item> CREATIVE = new ArrayList<>();

    // Currency and cards.
    public static Item COIN_1, COIN_5, COIN_10, COIN_20, COIN_50, COIN_100;
    /**
     * Assigned by init. DEBT_LOCK is registered normally and stays in the registry and BY_ID, but
     * init removes it from CREATIVE straight away, so it has no creative-tab entry.
     */
    public static Item CREDIT_CARD, DEBT_LOCK;

    // Tools.
    public static Item PICKAXE_OF_GREED, STARFORGED_PICKAXE, SHRINK_RAY;

    /**
     * Like every item field here, these hold null until init assigns them, so any code that reads
     * them earlier sees null. Only the sin essences and robotics essence get fields; the elemental
     * essences are reached through BY_ID by their ids.
     */
    public static Item MANA_DUST, ENT_HEART, GOLDEN_FLEECE, MAGIC_CARPET, SURFBOARD,
            POUCH, ALE, SHRINK_BALL,
            LASER_BOLT, ICARUS_WINGS, MECHANICAL_WINGS, SUN_MACE, ESSENCE_OF_PRIDE, ESSENCE_OF_WRATH,
            ESSENCE_OF_SLOTH, ESSENCE_OF_ENVY, ESSENCE_OF_LUST, ESSENCE_OF_GLUTTONY,
            ESSENCE_OF_GREED, UNICORN_HORN, NIGHTMARE_HEART, ROBOTICS_ESSENCE;

    /**
     * Fields exist for items that other code refers to directly. Items that this class registers
     * without a field can be reached only through BY_ID or the item registry, by id.
     */
    public static Item TAGLOCK, BLOOD, BONE_DAGGER, COMPUTER_PARTS, ALIEN_SCRAP, ALIEN_COMPUTER_PART, UFO_PARTS,
            CRAFTED_UFO, MANA_CRYSTAL, LUCK_RING, POWER_RING, SWIFT_RING, LIVING_BACKPACK,
            ROYAL_JELLY, YOUTH_CHALICE, SOUL, HOLY_SWORD, HOLY_PAPER, CORPSE_HAND,
            ORB_OF_CHANGE, LASER_DRILL, WATER_BLANKET, FLAME_PELT, SPACE_MESH, FABLED_BERRY;

    public static Item DART, ENDERPEARL_STAFF, CHRONOBAUBLE, CLOUD_BOOTS,
            BUBBLE_GUN, BLOW_DART, SQUID_LAUNCHER;

    /**
     * Private constructor: the class is a static holder and is never instantiated.
     */
    private ModItems() {
    }

    /** Register all items. */
    public static void init() {
        // The int goes to CoinItem as the coin's value, so cash_20 carries 20. These six coins are
        // the first entries in both BY_ID and CREATIVE.
        COIN_1 = coin("cash_1", 1);
        COIN_5 = coin("cash_5", 5);
        COIN_10 = coin("cash_10", 10);
        COIN_20 = coin("cash_20", 20);
        COIN_50 = coin("cash_50", 50);
        COIN_100 = coin("cash_100", 100);
        // stacksTo(1) keeps each card in its own slot; Rarity.UNCOMMON only changes the colour of
        // the item's name.
        CREDIT_CARD = register("credit_card", CreditCardItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        DEBT_LOCK = register("debt_lock", Item::new, new Item.Properties().stacksTo(1));
        // List.remove(Object) drops the entry that register just appended. The item stays in the
        // game registry and in BY_ID, so lookups by id still find it.
        CREATIVE.remove(DEBT_LOCK);

        MANA_DUST = register("mana_dust", ManaDustItem::new, new Item.Properties());
        UNICORN_HORN = register("unicorn_horn", Item::new, new Item.Properties());

        // The essences must be registered before wands() runs later in init, because wand() looks
        // up each one in BY_ID by id and casts it to EssenceItem. If this block moved below that
        // call, the lookups would return null.
        ESSENCE_OF_PRIDE = essence("essence_of_pride", EssenceItem.Kind.PRIDE);
        ESSENCE_OF_WRATH = essence("essence_of_wrath", EssenceItem.Kind.WRATH);
        ESSENCE_OF_SLOTH = essence("essence_of_sloth", EssenceItem.Kind.SLOTH);
        ESSENCE_OF_ENVY = essence("essence_of_envy", EssenceItem.Kind.ENVY);
        ESSENCE_OF_LUST = essence("essence_of_lust", EssenceItem.Kind.LUST);
        ESSENCE_OF_GLUTTONY = essence("essence_of_gluttony", EssenceItem.Kind.GLUTTONY);
        ESSENCE_OF_GREED = essence("essence_of_greed", EssenceItem.Kind.GREED);
        // The elemental essences keep no field; their return values are dropped. BY_ID is their
        // only handle, keyed by the exact ids that wands() passes, such as fire_essence.
        essence("fire_essence", EssenceItem.Kind.FIRE);
        essence("ice_essence", EssenceItem.Kind.ICE);
        essence("water_essence", EssenceItem.Kind.WATER);
        essence("lightning_essence", EssenceItem.Kind.LIGHTNING);
        essence("light_essence", EssenceItem.Kind.LIGHT);
        essence("darkness_essence", EssenceItem.Kind.DARKNESS);
        essence("wind_essence", EssenceItem.Kind.WIND);
        essence("earth_essence", EssenceItem.Kind.EARTH);
        essence("nature_essence", EssenceItem.Kind.NATURE);
        essence("void_essence", EssenceItem.Kind.VOID);
        essence("demonic_essence", EssenceItem.Kind.DEMONIC);
        essence("life_essence", EssenceItem.Kind.LIFE);
        // disease_essence must stay ahead of the radiationBlaster() call further down. Otherwise
        // its BY_ID lookup finds nothing and the blaster is built with no repair item.
        essence("disease_essence", EssenceItem.Kind.DISEASE);
        essence("forest_essence", EssenceItem.Kind.FOREST);
        essence("sea_essence", EssenceItem.Kind.SEA);
        essence("sun_essence", EssenceItem.Kind.SUN);
        essence("dune_essence", EssenceItem.Kind.DUNE);
        essence("beast_essence", EssenceItem.Kind.BEAST);
        essence("radiation_essence", EssenceItem.Kind.RADIATION);
        essence("galaxy_essence", EssenceItem.Kind.GALAXY);
        // ROBOTICS_ESSENCE is kept in a field because laser_blaster further down passes it
        // straight to repairable, so it must be assigned before that line runs.
        ROBOTICS_ESSENCE = essence("robotics_essence", EssenceItem.Kind.ROBOTICS);
        essence("space_essence", EssenceItem.Kind.SPACE);

        plain("sawdust");
        // Each block item wraps a block from ModBlocks. register applies the factory immediately,
        // so the lambda reads the ModBlocks field at this moment, and that field must already hold
        // its block when init reaches here.
        register("copper_gear", p -> new BlockItem(ModBlocks.COPPER_GEAR, p), new Item.Properties());
        register("steel_gear", p -> new BlockItem(ModBlocks.STEEL_GEAR, p), new Item.Properties());
        register("wire_red", p -> new BlockItem(ModBlocks.WIRE_RED, p), new Item.Properties());
        register("wire_blue", p -> new BlockItem(ModBlocks.WIRE_BLUE, p), new Item.Properties());
        register("wire_yellow", p -> new BlockItem(ModBlocks.WIRE_YELLOW, p), new Item.Properties());
        register("wire_green", p -> new BlockItem(ModBlocks.WIRE_GREEN, p), new Item.Properties());
        register("copper_generator", p -> new BlockItem(ModBlocks.COPPER_GENERATOR, p), new Item.Properties());
        register("steel_generator", p -> new BlockItem(ModBlocks.STEEL_GENERATOR, p), new Item.Properties());
        register("solar_panel", p -> new BlockItem(ModBlocks.SOLAR_PANEL, p), new Item.Properties());
        register("television", p -> new BlockItem(ModBlocks.TELEVISION, p), new Item.Properties());
        register("shrinkshroom", p -> new BlockItem(ModBlocks.SHRINKSHROOM, p), new Item.Properties());
        // The supplier postpones reading ModEntities.MAGIC_CARPET until it is called. The
        // spawn-egg calls further down differ: they read their ModEntities field at the moment of
        // the call.
        MAGIC_CARPET = register("magic_carpet", p -> new MountItem(() -> ModEntities.MAGIC_CARPET, p),
                new Item.Properties().stacksTo(1));

        plain("bloodstone_ingot");
        register("ducktape", DucktapeItem::new, new Item.Properties());

        plain("metal_rod");
        // Properties.sword takes the tool material, then an attack-damage value and an
        // attack-speed value. The same three-argument pattern recurs for the other swords, the
        // pickaxes and the axe below.
        register("excalibur", p -> new UniqueItem(UniqueItem.Kind.EXCALIBUR, p),
                new Item.Properties().sword(ToolMaterial.DIAMOND, 6.0F, -2.4F).rarity(Rarity.EPIC));
        register("wyrmfire_claymore", WyrmfireClaymoreItem::new,
                new Item.Properties().sword(ToolMaterial.DIAMOND, 7.0F, -2.6F).rarity(Rarity.EPIC));

        plain("power_line");
        // durability(128) also caps the stack size at one, because a damageable item cannot stack,
        // so no stacksTo call is needed.
        register("wrench", WrenchItem::new, new Item.Properties().durability(128));
        plain("wire");
        COMPUTER_PARTS = plain("computer_parts");
        ALIEN_SCRAP = plain("alien_scrap");
        ALIEN_COMPUTER_PART = plain("alien_computer_part");
        UFO_PARTS = plain("ufo_parts");
        MANA_CRYSTAL = register("mana_crystal", ManaCrystalItem::new, new Item.Properties());
        CRAFTED_UFO = register("crafted_ufo", CraftedUfoItem::new, new Item.Properties().stacksTo(1));

        // Rings, each tied to one attribute.
        LUCK_RING = register("luck_ring", p -> new RingItem(p, Attributes.LUCK, 0.02), new Item.Properties());
        // Each ring passes one attribute and one number to RingItem, which builds the ring from
        // that pair. The three rings differ only in those two arguments.
        POWER_RING = register("power_ring", p -> new RingItem(p, Attributes.ATTACK_DAMAGE, 0.001), new Item.Properties());
        SWIFT_RING = register("swift_ring", p -> new RingItem(p, Attributes.MOVEMENT_SPEED, 0.02), new Item.Properties());

        LIVING_BACKPACK = register("living_backpack", LivingBackpackItem::new, new Item.Properties().stacksTo(1));
        // This egg calls register directly, so unlike spawnEgg() it does no BY_ID duplicate check.
        // The entity it spawns is ModEntities.ADVANCED_CITIZEN, whatever the id says.
        register("wizard_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.ADVANCED_CITIZEN));
        ROYAL_JELLY = register("royal_jelly", RoyalJellyItem::new, new Item.Properties());
        plain("cable");
        plain("linen");

        // durability(100) limits the fleece to one per stack and lets it take 100 points of wear
        // before it breaks.
        GOLDEN_FLEECE = register("golden_fleece", GoldenFleeceItem::new, new Item.Properties().durability(100).rarity(Rarity.RARE));
        ENT_HEART = register("ent_heart", EntHeartItem::new, new Item.Properties().rarity(Rarity.UNCOMMON));
        ORB_OF_CHANGE = register("orb_of_change", OrbOfChangeItem::new, new Item.Properties());
        register("blank_blueprint", BlankBlueprintItem::new, new Item.Properties().stacksTo(1));
        SURFBOARD = register("surfboard", SurfboardItem::new, new Item.Properties().stacksTo(1));
        // stacksTo(16) gives ale a smaller stack than the default of 64.
        ALE = register("ale", AleItem::new, new Item.Properties().stacksTo(16));
        POUCH = register("pouch_essence", PouchItem::new, new Item.Properties());

        // Kept out of the creative tab.
        SHRINK_BALL = hidden("shrink_ball");
        LASER_BOLT = hidden("laser_bolt");

        // Wings that glide.
        ICARUS_WINGS = register("icarus_wings", Item::new,
                new Item.Properties().durability(54).rarity(Rarity.RARE)
                        .component(DataComponents.GLIDER, Unit.INSTANCE)
                        .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                                .setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA)
                                .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("icarus_wings")))
                                .setDamageOnHurt(false).build()));
        // Set up the same way as the icarus wings above. GLIDER lets the worn item glide,
        // EQUIPPABLE places it in the chest slot with the elytra equip sound, and
        // setDamageOnHurt(false) stops the wearer's injuries from wearing it down. The asset key
        // names the equipment model drawn on the body. Only the durability (648 against 54) and
        // the asset differ.
        MECHANICAL_WINGS = register("mechanical_wings", Item::new,
                new Item.Properties().durability(648).rarity(Rarity.RARE)
                        .component(DataComponents.GLIDER, Unit.INSTANCE)
                        .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                                .setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA)
                                .setAsset(ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("mechanical_wings")))
                                .setDamageOnHurt(false).build()));
        plain("plastic");
        register("tissue", TissueItem::new, new Item.Properties());

        TAGLOCK = register("taglock", TaglockItem::new, new Item.Properties().stacksTo(1));
        BLOOD = plain("blood");
        SOUL = register("soul", SoulItem::new, new Item.Properties());
        // The later durability(1561) replaces the durability that sword(ToolMaterial.GOLD, ...)
        // set from the material, so call order decides the final value. Moving durability before
        // sword would bring back the gold value.
        HOLY_SWORD = register("holy_sword", HolySwordItem::new,
                new Item.Properties().sword(ToolMaterial.GOLD, 17.0F, -2.4F).durability(1561).rarity(Rarity.RARE));
        HOLY_PAPER = register("holy_paper", HolyPaperItem::new, new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
        CORPSE_HAND = register("corpse_hand", CorpseHandItem::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        // Wood material with 3.0 attack damage makes this the weakest sword defined here.
        BONE_DAGGER = register("bone_dagger", BoneDaggerItem::new, new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
        YOUTH_CHALICE = register("youth_chalice", YouthChaliceItem::new, new Item.Properties());
        register("altar", p -> new BlockItem(ModBlocks.ALTAR, p), new Item.Properties());

        plain("empty_can");
        register("energy_drink", EnergyDrinkItem::new, new Item.Properties().stacksTo(16));

        // durability(10) comes after pickaxe(...), so it overrides the gold material's durability,
        // and the pickaxe lasts ten points of wear.
        PICKAXE_OF_GREED = register("pickaxe_of_greed", Item::new,
                new Item.Properties().pickaxe(ToolMaterial.GOLD, 1.0F, -2.8F).durability(10).rarity(Rarity.EPIC));
        // fireResistant() keeps the dropped item from burning in fire or lava. No durability call
        // follows, so the netherite material's durability stands.
        STARFORGED_PICKAXE = register("starforged_pickaxe", Item::new,
                new Item.Properties().pickaxe(ToolMaterial.NETHERITE, 1.0F, -2.8F).fireResistant().rarity(Rarity.EPIC));
        // repairable(Items.IRON_INGOT) makes iron ingots the anvil repair material for the ray.
        SHRINK_RAY = register("shrink_ray", ShrinkRayItem::new,
                new Item.Properties().durability(250).rarity(Rarity.EPIC).repairable(Items.IRON_INGOT));

        // unique() passes the given properties through unchanged, so the caller decides damage,
        // durability and rarity. The id and the Kind can differ (frost_spear is FROSTBITE,
        // orb_of_planets is GRAVITY_CORE), so search by Kind when tracing an item's behaviour.
        unique("bloodstone_reaver", UniqueItem.Kind.BLOODSTONE_REAVER,
                new Item.Properties().sword(ToolMaterial.IRON, 5.0F, -2.4F).rarity(Rarity.RARE));
        // bow() hands SpellBowItem the effect, the tick count and then the fastDraw and weightless
        // flags, in that order. Here that is BLIND with 20 ticks, one second of game time, and
        // both flags off.
        bow("icarus_bow", new Item.Properties().durability(384).enchantable(1).rarity(Rarity.RARE),
                ModEffects.BLIND, 20, false, false);
        register("love_potion", LovePotionItem::new, new Item.Properties());
        // holy_bow has no effect (null with 0 ticks) and turns on both fastDraw and weightless.
        // The other two spell bows are the reverse, with an effect and both flags off.
        bow("holy_bow", new Item.Properties().durability(384).enchantable(1), null, 0, true, true);
        unique("frost_spear", UniqueItem.Kind.FROSTBITE,
                new Item.Properties().sword(ToolMaterial.IRON, 4.0F, -2.2F).rarity(Rarity.RARE));
        unique("thunder_wrench", UniqueItem.Kind.THUNDER_WRENCH,
                new Item.Properties().durability(250).rarity(Rarity.RARE));
        unique("gorgon_head", UniqueItem.Kind.GORGONS_GAZE, new Item.Properties().durability(64).rarity(Rarity.RARE));
        unique("divine_lantern", UniqueItem.Kind.DIVINE_LANTERN, new Item.Properties().durability(128).rarity(Rarity.RARE));
        unique("plague_rat_totem", UniqueItem.Kind.PLAGUE_STAFF,
                new Item.Properties().durability(250).rarity(Rarity.RARE));
        plain("beast_amulet");
        unique("primal_axe", UniqueItem.Kind.BEASTBREAKER_AXE,
                new Item.Properties().axe(ToolMaterial.IRON, 7.0F, -3.1F).rarity(Rarity.RARE));
        unique("sea_kings_hook", UniqueItem.Kind.SEA_KINGS_TRIDENT,
                new Item.Properties().durability(250).rarity(Rarity.RARE));
        unique("ent_hammer", UniqueItem.Kind.ROOTBOUND_HAMMER,
                new Item.Properties().durability(250).rarity(Rarity.RARE));
        // Runs after every essence has been registered, so the BY_ID lookup inside
        // radiationBlaster() finds disease_essence and the blaster becomes repairable with it.
        register("radiation_blaster", RadiationBlasterItem::new,
                radiationBlaster());
        bow("heartseeker_bow", new Item.Properties().durability(384).enchantable(1).rarity(Rarity.EPIC),
                ModEffects.LUST, 100, false, false);
        // Reuses the vanilla mace tool and attribute builders, so it mines and hits with mace
        // stats. Weapon(1) costs one durability per hit, so the 500 durability lasts 500 hits if
        // nothing else wears the mace down.
        SUN_MACE = register("sun_mace", SunMaceItem::new, new Item.Properties()
                .rarity(Rarity.EPIC)
                .durability(500)
                .component(DataComponents.TOOL, MaceItem.createToolProperties())
                .repairable(Items.BREEZE_ROD)
                .attributes(MaceItem.createAttributes())
                .enchantable(15)
                .component(DataComponents.WEAPON, new Weapon(1)));
        unique("glitchbane", UniqueItem.Kind.GLITCHBLADE,
                new Item.Properties().sword(ToolMaterial.IRON, 4.0F, -2.3F).rarity(Rarity.RARE));
        // The gravity core gets only 20 durability, the lowest of the unique items apart from the
        // laser blaster's 16.
        unique("orb_of_planets", UniqueItem.Kind.GRAVITY_CORE, new Item.Properties().durability(20).rarity(Rarity.RARE));
        unique("werewolf_claw", UniqueItem.Kind.WEREWOLF_CLAW,
                new Item.Properties().sword(ToolMaterial.IRON, 4.0F, -2.0F).rarity(Rarity.RARE));
        plain("demon_heart");
        unique("demon_core", UniqueItem.Kind.DEMON_CORE, new Item.Properties().durability(64).rarity(Rarity.RARE));
        // ROBOTICS_ESSENCE is read here, so its assignment further up must stay earlier in init.
        unique("laser_blaster", UniqueItem.Kind.LASER_BLASTER,
                new Item.Properties().durability(16).rarity(Rarity.UNCOMMON).repairable(ROBOTICS_ESSENCE));

        // wands() registers the wands first and then initialises the other content sets. It must
        // come after every essence registration above, because wand() finds its essence through
        // BY_ID.
        wands();

        // This egg and ufo_spawn_egg call register directly, so no earlier registration of the
        // same id is checked for here.
        register("fly_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.FLY));
        spawnEgg("bilgemaw_spawn_egg", ModEntities.BILGEMAW);
        spawnEgg("spider_queen_spawn_egg", ModEntities.SPIDER_QUEEN);
        TinyBugs.eggs();
        spawnEgg("oilsteel_boss_spawn_egg", ModEntities.OILSTEEL_BOSS);
        register("ufo_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.UFO));
        // Skipped if the id is already registered.
        if (!BuiltInRegistries.ITEM.containsKey(Mineversity.id("alien_saucer_spawn_egg")))
            register("alien_saucer_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.ALIEN_SAUCER));
        register("space_dolphin_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.SPACE_DOLPHIN));
        // These two calls sit between the spawn eggs and the machine blocks, so anything they add
        // falls at this point in the order.
        HostileFamilies.registerEggs();
        HostileSpecies.registerContent();

        register("waste", p -> new BlockItem(ModBlocks.WASTE, p), new Item.Properties());
        register("elevator", p -> new BlockItem(ModBlocks.ELEVATOR, p), new Item.Properties());
        register("pipe", p -> new BlockItem(ModBlocks.PIPE, p), new Item.Properties());
        register("mob_grinder", p -> new BlockItem(ModBlocks.GRINDER, p), new Item.Properties());
        register("stove", p -> new BlockItem(ModBlocks.STOVE, p), new Item.Properties());
        register("turf", p -> new BlockItem(ModBlocks.TURF, p), new Item.Properties());
        register("wet_sand", p -> new BlockItem(ModBlocks.WET_SAND, p), new Item.Properties());
        register("wet_dirt", p -> new BlockItem(ModBlocks.WET_DIRT, p), new Item.Properties());
        // salt is a plain item, while salt_ore and its two wet variants are block items.
        register("salt", Item::new, new Item.Properties());
        register("salt_ore", p -> new BlockItem(ModBlocks.SALT_ORE, p), new Item.Properties());
        register("wet_sand_salt_ore", p -> new BlockItem(ModBlocks.WET_SAND_SALT, p), new Item.Properties());
        register("wet_dirt_salt_ore", p -> new BlockItem(ModBlocks.WET_DIRT_SALT, p), new Item.Properties());
        register("amber", p -> new BlockItem(ModBlocks.AMBER, p), new Item.Properties());

        register("job_store", p -> new BlockItem(ModBlocks.JOB_STORE, p), new Item.Properties());
        register("job_lab", p -> new BlockItem(ModBlocks.JOB_LAB, p), new Item.Properties());
        register("job_station", p -> new BlockItem(ModBlocks.JOB_STATION, p), new Item.Properties());
        register("job_mill", p -> new BlockItem(ModBlocks.JOB_MILL, p), new Item.Properties());
        register("job_mine", p -> new BlockItem(ModBlocks.JOB_MINE, p), new Item.Properties());
        register("job_farm", p -> new BlockItem(ModBlocks.JOB_FARM, p), new Item.Properties());
        register("job_settlement", p -> new BlockItem(ModBlocks.JOB_SETTLEMENT, p), new Item.Properties());
        register("resin", p -> new BlockItem(ModBlocks.RESIN, p), new Item.Properties());
        register("dino_egg", p -> new BlockItem(ModBlocks.DINO_EGG, p), new Item.Properties());
        register("brood_egg", p -> new BlockItem(ModBlocks.BROOD_EGG, p), new Item.Properties());
        register("golf_tee", p -> new BlockItem(ModBlocks.GOLF_TEE, p), new Item.Properties());
        register("golf_hole", p -> new BlockItem(ModBlocks.GOLF_HOLE, p), new Item.Properties());

        register("cooking_table", p -> new BlockItem(ModBlocks.COOKING_TABLE, p), new Item.Properties());

        register("cash_register", p -> new BlockItem(ModBlocks.CASH_REGISTER, p), new Item.Properties());
        register("conveyor_rail", p -> new BlockItem(ModBlocks.CONVEYOR_RAIL, p), new Item.Properties());
        // Keys and locks stack to one, so each stays in its own slot.
        register("key", KeyItem::new, new Item.Properties().stacksTo(1));
        register("metal_lock", MetalLockItem::new, new Item.Properties().stacksTo(1));
        // meat() reuses the vanilla porkchop food values for flesh.
        meat("flesh");
        SheetFoods.existingRaw();
        DeeperItems.register();
        SpaceItems.register();
        // These three guards check the game's item registry rather than BY_ID, so they also catch
        // an id that was registered without going through this class. spawnEgg() checks BY_ID
        // only.
        if (!BuiltInRegistries.ITEM.containsKey(Mineversity.id("hoverboard")))
            register("hoverboard", HoverboardItem::new, new Item.Properties().stacksTo(1));
        if (!BuiltInRegistries.ITEM.containsKey(Mineversity.id("mech_walker_spawn_egg")))
            register("mech_walker_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.MECH_WALKER));
        if (!BuiltInRegistries.ITEM.containsKey(Mineversity.id("mech_skimmer_spawn_egg")))
            register("mech_skimmer_spawn_egg", SpawnEggItem::new, new Item.Properties().spawnEgg(ModEntities.MECH_SKIMMER));

        spawnEgg("ladybug_spawn_egg", ModEntities.LADYBUG);
        spawnEgg("cloud_goat_spawn_egg", ModEntities.CLOUD_GOAT);
        spawnEgg("glittercrab_spawn_egg", ModEntities.GLITTERCRAB);
        spawnEgg("bouldze_spawn_egg", ModEntities.BOULDZE);
        spawnEgg("purgatory_beast_spawn_egg", ModEntities.PURGATORY_BEAST);
        spawnEgg("purgatory_screech_spawn_egg", ModEntities.PURGATORY_SCREECH);
        // The rods and powders are plain crafting items. Their spawn eggs follow, apart from the
        // leavze egg, which is not registered in this method.
        plain("leavze_rod");
        plain("leavze_powder");
        plain("bouldze_rod");
        plain("bouldze_powder");
        plain("blizz_rod");
        plain("blizz_powder");
        plain("stizz_rod");
        plain("stizz_powder");
        plain("bubblze_rod");
        plain("bubblze_powder");
        plain("spaze_rod");
        plain("spaze_powder");
        spawnEgg("blizz_spawn_egg", ModEntities.BLIZZ);
        spawnEgg("stizz_spawn_egg", ModEntities.STIZZ);
        spawnEgg("bubblze_spawn_egg", ModEntities.BUBBLZE);
        spawnEgg("spaze_spawn_egg", ModEntities.SPAZE);
        spawnEgg("angry_bee_spawn_egg", ModEntities.ANGRY_BEE);
        spawnEgg("bee_larva_spawn_egg", ModEntities.BEE_LARVA);
        spawnEgg("bee_soldier_spawn_egg", ModEntities.BEE_SOLDIER);
        spawnEgg("bee_monarch_spawn_egg", ModEntities.BEE_MONARCH);
        // A netherite pickaxe like the starforged one, but without fireResistant, so a dropped
        // drill can burn.
        LASER_DRILL = register("laser_drill", LaserDrillItem::new,
                new Item.Properties().pickaxe(ToolMaterial.NETHERITE, 1.0F, -2.8F).rarity(Rarity.RARE));
        WATER_BLANKET = register("water_blanket", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        FLAME_PELT = register("flame_pelt", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        SPACE_MESH = register("space_mesh", Item::new, new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
        // alwaysEdible() lets the berry be eaten on a full hunger bar. Nutrition 2 with modifier
        // 0.1 restores 2 × 0.1 × 2 = 0.4 saturation.
        FABLED_BERRY = register("fabled_berry", FabledBerryItem::new,
                new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).alwaysEdible().build()));
        spawnEgg("gila_monster_spawn_egg", ModEntities.GILA_MONSTER);
        SewerItems.register();
        SheetItems.register();
        CourtWeapon.register();
        SternGear.register();
        register("guide_book", GuideBookItem::new, new Item.Properties().stacksTo(16));
        register("phone", PhoneItem::new, new Item.Properties().stacksTo(1));
        register("cage", CageItem::new, new Item.Properties().stacksTo(1));

        // River food: duck and otter. Raw may cause hunger.
        register("raw_duck", Item::new, riverFood(4, 0.3F, true));
        // The cooked values, nutrition 8 and modifier 0.6, give 8 × 0.6 × 2 = 9.6 saturation,
        // against 4 × 0.3 × 2 = 2.4 for the raw version, which also carries riverFood's hunger
        // chance.
        register("cooked_duck", Item::new, riverFood(8, 0.6F, false));
        register("raw_otter", Item::new, riverFood(4, 0.3F, true));
        register("cooked_otter", Item::new, riverFood(8, 0.6F, false));
        spawnEgg("duck_spawn_egg", ModEntities.DUCK);
        spawnEgg("river_otter_spawn_egg", ModEntities.RIVER_OTTER);

        register("raw_bass", Item::new, riverFood(4, 0.3F, true));
        register("cooked_bass", Item::new, riverFood(8, 0.6F, false));
        spawnEgg("bass_spawn_egg", ModEntities.BASS);

        spawnEgg("unicorn_spawn_egg", ModEntities.UNICORN);
        spawnEgg("pegasus_spawn_egg", ModEntities.PEGASUS);
        NIGHTMARE_HEART = register("nightmare_heart", Item::new, new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
        spawnEgg("nightmare_spawn_egg", ModEntities.NIGHTMARE);
        spawnEgg("headless_horseman_spawn_egg", ModEntities.HEADLESS_HORSEMAN);

        // Amber chunks and dinosaur meat.
        register("amber_chunk", Item::new, new Item.Properties());
        // Dinosaur meat reuses riverFood: raw gives 6 × 0.3 × 2 = 3.6 saturation with the hunger
        // chance, cooked gives 11 × 0.8 × 2 = 17.6 with none.
        register("raw_raptor", Item::new, riverFood(6, 0.3F, true));
        register("cooked_raptor", Item::new, riverFood(11, 0.8F, false));
        register("raw_pteranodon", Item::new, riverFood(6, 0.3F, true));
        register("cooked_pteranodon", Item::new, riverFood(11, 0.8F, false));
        register("raw_stegosaurus", Item::new, riverFood(6, 0.3F, true));
        register("cooked_stegosaurus", Item::new, riverFood(11, 0.8F, false));
        register("raw_brontosaurus", Item::new, riverFood(6, 0.3F, true));
        register("cooked_brontosaurus", Item::new, riverFood(11, 0.8F, false));
        register("raw_tyrannosaurus", Item::new, riverFood(6, 0.3F, true));
        register("cooked_tyrannosaurus", Item::new, riverFood(11, 0.8F, false));

        spawnEgg("raptor_spawn_egg", ModEntities.RAPTOR);
        spawnEgg("pteranodon_spawn_egg", ModEntities.PTERANODON);
        spawnEgg("stegosaurus_spawn_egg", ModEntities.STEGOSAURUS);
        spawnEgg("brontosaurus_spawn_egg", ModEntities.BRONTOSAURUS);
        spawnEgg("tyrannosaurus_spawn_egg", ModEntities.TYRANNOSAURUS);
        spawnEgg("broodmother_spawn_egg", ModEntities.BROODMOTHER);
        spawnEgg("rimeshard_spawn_egg", ModEntities.RIMESHARD);
        spawnEgg("lamplurk_spawn_egg", ModEntities.LAMPLURK);
        spawnEgg("stitchsack_spawn_egg", ModEntities.STITCHSACK);
        spawnEgg("voltlop_spawn_egg", ModEntities.VOLTLOP);
        spawnEgg("gusthull_spawn_egg", ModEntities.GUSTHULL);
        spawnEgg("kilnback_spawn_egg", ModEntities.KILNBACK);

        // -- Boss swords, one per element --
        register("voidmaw_blade", p -> new BossSwordItem(Element.VOID,  p), BossSwordItem.props());
        // All the boss swords share BossSwordItem.props(). They differ only in their Element and
        // in whether ThrowableBossSwordItem is used, which the soul, wind, blade and magma swords
        // do.
        register("rimecleaver",   p -> new BossSwordItem(Element.FROST, p), BossSwordItem.props());
        register("soulpike_glaive", p -> new ThrowableBossSwordItem(Element.SOUL,    p), BossSwordItem.props());
        register("stormmane_greatsword",     p -> new BossSwordItem(Element.STORM,     p), BossSwordItem.props());
        register("galewhisper_rapier",       p -> new ThrowableBossSwordItem(Element.WIND,  p), BossSwordItem.props());
        register("blightbloom_sickle",       p -> new BossSwordItem(Element.BLIGHT,    p), BossSwordItem.props());
        register("mantid_scythesword",       p -> new ThrowableBossSwordItem(Element.BLADE, p), BossSwordItem.props());
        register("spinecoil_fang",           p -> new ThrowableBossSwordItem(Element.MAGMA, p), BossSwordItem.props());
        register("abbots_crossblade",        p -> new BossSwordItem(Element.RADIANCE,  p), BossSwordItem.props());
        register("shriekfeather_saber",      p -> new BossSwordItem(Element.SONIC,     p), BossSwordItem.props());
        register("inkveil_kris",             p -> new BossSwordItem(Element.ABYSS,     p), BossSwordItem.props());
        register("hundredgrin_edge",         p -> new BossSwordItem(Element.MADNESS,   p), BossSwordItem.props());
        register("reaver_hookblade",         p -> new BossSwordItem(Element.BLOOD,     p), BossSwordItem.props());
        register("prismshard_blade",         p -> new BossSwordItem(Element.PRISM,     p), BossSwordItem.props());

        // -- Boss and mob spawn eggs --
        spawnEgg("maskmaw_leviathan_spawn_egg", ModEntities.MASKMAW_LEVIATHAN);
        // These go through spawnEgg(), so each is skipped if its id is already in BY_ID, and the
        // first registration under that id is kept.
        spawnEgg("scarfhood_gremlin_spawn_egg", ModEntities.SCARFHOOD_GREMLIN);
        spawnEgg("soulpike_lancer_spawn_egg", ModEntities.SOULPIKE_LANCER);
        spawnEgg("stormmane_revenant_spawn_egg", ModEntities.STORMMANE_REVENANT);
        spawnEgg("galecloak_duelist_spawn_egg", ModEntities.GALECLOAK_DUELIST);
        spawnEgg("tasselcrown_wraith_spawn_egg", ModEntities.TASSELCROWN_WRAITH);
        spawnEgg("mantid_sovereign_spawn_egg", ModEntities.MANTID_SOVEREIGN);
        spawnEgg("spinecoil_wyrm_spawn_egg", ModEntities.SPINECOIL_WYRM);
        spawnEgg("antlered_abbot_spawn_egg", ModEntities.ANTLERED_ABBOT);
        spawnEgg("plumed_banshee_spawn_egg", ModEntities.PLUMED_BANSHEE);
        spawnEgg("inkveil_drifter_spawn_egg", ModEntities.INKVEIL_DRIFTER);
        spawnEgg("hundredgrin_mass_spawn_egg", ModEntities.HUNDREDGRIN_MASS);
        spawnEgg("horned_maskreaver_spawn_egg", ModEntities.HORNED_MASKREAVER);
        spawnEgg("prismwing_fae_spawn_egg", ModEntities.PRISMWING_FAE);
        spawnEgg("solmane_lion_spawn_egg", ModEntities.SOLMANE_LION);
        spawnEgg("corsair_drake_spawn_egg", ModEntities.CORSAIR_DRAKE);
        spawnEgg("cinderback_stegosaur_spawn_egg", ModEntities.CINDERBACK_STEGOSAUR);
        spawnEgg("ferrofin_spawn_egg", ModEntities.FERROFIN);

        // -- Disciple weapons, each beside its disciple's spawn egg --
        register("cross_greatsword",  DiscipleWeaponItem::new, discipleWeapon());
        // discipleWeapon() builds a new Properties object on every call, and register then sets
        // that object's id, so each disciple weapon gets its own properties rather than sharing
        // one.
        spawnEgg("disciple_aurel_spawn_egg", ModEntities.DISCIPLE_AUREL);

        register("halo_chakram",      DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_seraphine_spawn_egg", ModEntities.DISCIPLE_SERAPHINE);

        register("light_spear",       DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_cassius_spawn_egg", ModEntities.DISCIPLE_CASSIUS);

        register("censer_flail",      DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_ozmund_spawn_egg", ModEntities.DISCIPLE_OZMUND);

        register("rosary_chain",      DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_mirel_spawn_egg", ModEntities.DISCIPLE_MIREL);

        register("cross_shield",      DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_haldor_spawn_egg", ModEntities.DISCIPLE_HALDOR);

        register("beam_staff",        DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_ysolde_spawn_egg", ModEntities.DISCIPLE_YSOLDE);

        register("holy_scythe",       DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_vesper_spawn_egg", ModEntities.DISCIPLE_VESPER);

        register("cross_crossbow",    DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_tobias_spawn_egg", ModEntities.DISCIPLE_TOBIAS);

        register("bell_hammer",       DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_gideon_spawn_egg", ModEntities.DISCIPLE_GIDEON);

        register("light_twin_daggers", DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_rin_spawn_egg", ModEntities.DISCIPLE_RIN);

        register("prism_tome",        DiscipleWeaponItem::new, discipleWeapon());
        spawnEgg("disciple_elara_spawn_egg", ModEntities.DISCIPLE_ELARA);
        // Registered after every disciple pair, just before the last three content classes are
        // initialised.
        register("bass_bucket", BassBucketItem::new,
                new Item.Properties());
        // These three calls are the last steps of init, so anything they add comes after
        // everything else in the sequence.
        DungeonItems.register();
        SkyGrassAndBloodItems.register();
        TropicalItems.register();
    }

    /** Register the wands, one per essence, then the other content sets. */
    private static void wands() {
        // The second string must be the id of an essence registered earlier in init. wand() looks
        // it up in BY_ID and casts the result to EssenceItem, so the lookup must find an
        // EssenceItem under that id.
        wand("wand_fire", "fire_essence");
        wand("wand_ice", "ice_essence");
        wand("wand_water", "water_essence");
        wand("wand_lightning", "lightning_essence");
        wand("wand_light", "light_essence");
        wand("wand_darkness", "darkness_essence");
        wand("wand_wind", "wind_essence");
        wand("wand_earth", "earth_essence");
        wand("wand_nature", "nature_essence");
        wand("wand_void", "void_essence");
        wand("wand_demonic", "demonic_essence");
        wand("wand_life", "life_essence");
        wand("wand_disease", "disease_essence");
        wand("wand_forest", "forest_essence");
        wand("wand_sea", "sea_essence");
        wand("wand_sun", "sun_essence");
        wand("wand_dune", "dune_essence");
        wand("wand_beast", "beast_essence");
        wand("wand_radiation", "radiation_essence");
        wand("wand_galaxy", "galaxy_essence");
        wand("wand_robotics", "robotics_essence");
        // After the twenty-one wands, the other content classes are initialised in this fixed
        // order, ending with FrontierAliases.apply.
        ModContent.init();
        StationItems.init();
        PlanetItems.init();
        LoamItems.init();
        CantaraItems.init();
        AshkettleItems.init();
        NimbrelItems.init();
        ChitterdeepItems.init();
        PelagiaItems.init();
        TickfallItems.init();
        LastLightItems.init();
        FrontierItems.init();
        FrontierAliases.apply();
    }

    /** Radiation blaster properties; repairable with disease essence when that is registered. */
    private static Item.Properties radiationBlaster() {
        // durability(384) also limits the blaster to one per stack.
        Item.Properties props = new Item.Properties().durability(384).rarity(Rarity.RARE);
        // BY_ID.get returns null if disease_essence has not been registered. The null check then
        // leaves the blaster without a repair item instead of passing null to repairable.
        Item fuel = BY_ID.get("disease_essence");
        if (fuel != null) props.repairable(fuel);
        return props;
    }

    /** Register a spell bow. */
    private static Item bow(String id, Item.Properties props, Holder<MobEffect> effect, int ticks,
                            boolean fastDraw, boolean weightless) {
        // The lambda captures the effect, the tick count and both flags, and register applies it
        // at once with the keyed properties.
        return register(id, p -> new SpellBowItem(p, effect, ticks, fastDraw, weightless), props);
    }

    /** Register a wand bound to the given essence, which also repairs it. */
    private static void wand(String id, String essence) {
        // The same item becomes both the wand's bound EssenceItem and its anvil repair material,
        // so one lookup serves both.
        Item part = BY_ID.get(essence);
        // Main-hand attack damage and speed modifiers.
        ItemAttributeModifiers mods = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                Item.BASE_ATTACK_DAMAGE_ID, 4.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                Item.BASE_ATTACK_SPEED_ID, -2.4, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
        // The modifiers use the vanilla base attack ids, so they stand in for the default
        // main-hand values. With a player's base attack damage of 1 and base attack speed of 4,
        // the wand hits for 1 + 4 = 5 at 4 − 2.4 = 1.6 attacks per second. With durability(5) and
        // Weapon(1), each hit costs one point, so five hits wear it out unless it is repaired with
        // its essence.
        register(id, p -> new WandItem((EssenceItem) part, p),
                new Item.Properties().durability(5).stacksTo(1).repairable(part).rarity(Rarity.UNCOMMON)
                        .attributes(mods).component(DataComponents.WEAPON, new Weapon(1)));
    }

    /** The essence standing for each sin; an amethyst shard for anything else. */
    public static Item sinIcon(String id) {
        // Only exact lowercase sin names match; any other string, including a capitalised one,
        // falls through to the amethyst shard. Before init runs, the sin cases return null because
        // the fields are not yet assigned. A null id throws NullPointerException, as a switch on a
        // null String does.
        return switch (id) {
            case "pride" -> ESSENCE_OF_PRIDE;
            case "wrath" -> ESSENCE_OF_WRATH;
            case "sloth" -> ESSENCE_OF_SLOTH;
            case "envy" -> ESSENCE_OF_ENVY;
            case "lust" -> ESSENCE_OF_LUST;
            case "gluttony" -> ESSENCE_OF_GLUTTONY;
            case "greed" -> ESSENCE_OF_GREED;
            default -> Items.AMETHYST_SHARD;
        };
    }

    /** Register one of the kinds of essence. */
    private static Item essence(String id, EssenceItem.Kind kind) {
        // Every essence shares Rarity.UNCOMMON; the Kind alone decides which EssenceItem each one
        // becomes.
        return register(id, p -> new EssenceItem(kind, p), new Item.Properties().rarity(Rarity.UNCOMMON));
    }

    private static Item unique(String id, UniqueItem.Kind kind, Item.Properties props) {
        return register(id, p -> new UniqueItem(kind, p), props);
    }

    private static Item coin(String id, int value) {
        // A fresh Properties is built for each coin, and the value is captured by the lambda that
        // register applies at once.
        return register(id, p -> new CoinItem(value, p), new Item.Properties());
    }

    private static Item plain(String id) {
        // Builds an item with no behaviour of its own and default properties; like any register
        // call, it also appears in CREATIVE.
        return register(id, Item::new, new Item.Properties());
    }

    private static Item meat(String id) {
        // Foods.PORKCHOP supplies the vanilla raw porkchop nutrition and saturation.
        return register(id, Item::new, new Item.Properties().food(Foods.PORKCHOP));
    }

    /** River animal food; raw has a 30% chance to inflict Hunger. */
    private static Item.Properties riverFood(int hunger, float sat, boolean raw) {
        // consumeSeconds(1.6F) matches the vanilla eating time of 32 ticks, and
        // ItemUseAnimation.EAT selects the eating animation.
        Consumable.Builder bite = Consumable.builder()
                .consumeSeconds(1.6F).animation(ItemUseAnimation.EAT);
        // Only raw food gets the effect: Hunger for 600 ticks (30 seconds) at amplifier 0 (level
        // I), applied with probability 0.3, so about three eats in ten cause it.
        if (raw) bite.onConsume(new ApplyStatusEffectsConsumeEffect(
                new MobEffectInstance(
                        MobEffects.HUNGER, 600, 0), 0.3F));
        // The Consumable built above is passed together with the food, so the item eats with this
        // bite and its optional effect rather than the default.
        return new Item.Properties()
                .food(new FoodProperties.Builder().nutrition(hunger).saturationModifier(sat).build(), bite.build());
    }

    /**
     * Public wrapper around plain, so other classes can register a plain item by id.
     */
    public static Item simple(String id) {
        return plain(id);
    }

    /** Register an item that is not shown in the creative tab. */
    private static Item hidden(String id) {
        ResourceKey<Item> key =
                ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        // The id is set on the properties before the Item is built, because the item constructor
        // reads its id from them; register does the same through props.setId.
        Item item = new Item(new Item.Properties().setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // The item goes into BY_ID only. Leaving CREATIVE untouched is what keeps it out of the
        // creative tab.
        BY_ID.put(id, item);
        return item;
    }

    private static Item.Properties discipleWeapon() {
        // Builds new properties on every call. Every disciple weapon gets stack size 1, 1561
        // durability, EPIC rarity and the attribute modifiers from DiscipleWeaponItem.
        return new Item.Properties().stacksTo(1).durability(1561).rarity(Rarity.EPIC)
                .attributes(DiscipleWeaponItem.modifiers());
    }

    /** Spawn egg; skipped if the id is already registered. */
    public static void spawnEgg(String id, EntityType<? extends Mob> type) {
        // This checks BY_ID, not the game registry, so it only sees ids that went through this
        // class. The check makes repeat calls for one id harmless, and the first egg registered
        // under that id is kept.
        if (BY_ID.containsKey(id)) return;
        register(id, SpawnEggItem::new, new Item.Properties().spawnEgg(type));
    }

    /** A spawn egg kept out of the creative tab; skipped if the id is already registered. */
    public static void spawnEggAlias(String id, EntityType<? extends Mob> type) {
        if (BY_ID.containsKey(id)) return;
        ResourceKey<Item> key =
                ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        // Built with the same key and spawnEgg properties that spawnEgg() uses, but never added to
        // CREATIVE, so the egg exists without a tab entry.
        Item item = new SpawnEggItem(new Item.Properties().setId(key).spawnEgg(type));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        BY_ID.put(id, item);
    }

    /**
     * Most items in this class are registered through here. It returns the built item so callers
     * can store it in a field or read it back from BY_ID later.
     */
    public static Item register(String id, Function<Item.Properties, Item> factory, Item.Properties props) {
        ResourceKey<Item> key =
                ResourceKey.create(Registries.ITEM, Mineversity.id(id));
        // setId runs before the factory, so the item is constructed with its key. Factories must
        // use the properties they are given rather than building their own.
        Item item = factory.apply(props.setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        // If an id is put again, BY_ID.put replaces the stored item but keeps the id's original
        // position in iteration order.
        BY_ID.put(id, item);
        // CREATIVE.add appends in call order, so the creative tab follows init's sequence. To keep
        // an item out of the tab, a caller removes it afterwards, as init does for DEBT_LOCK.
        CREATIVE.add(item);
        return item;
    }
}
