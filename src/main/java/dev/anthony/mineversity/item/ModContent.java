/*
 * Registers the mod's items through ModItems.register in a single init pass: block items for
 * crops, the sawmill, the pedestal and the palm wood set, foods, palm boats, and steel, bronze and
 * alienite tools and armor. Tool and armor stats come from static ToolMaterial and ArmorMaterial
 * constants, built at class load from the tag keys and equipment asset keys declared first. Bronze
 * and alienite pieces then get extra attribute modifiers on top of those stats. A few items are
 * kept in public static fields for other code, and isSteel tests an item against the steel gear
 * tag.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.ModBlocks;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;

public final class ModContent {
    /**
     * Items in this tag are what isSteel reports as steel; the tag's contents come from data, not
     * from this class.
     */
    public static final TagKey<Item> STEEL_GEAR = TagKey.create(Registries.ITEM, Mineversity.id("steel_gear"));
    /**
     * Repair tags: each material below names the items that can repair its gear.
     */
    public static final TagKey<Item> STEEL_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("steel_repair"));
    public static final TagKey<Item> ALIENITE_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("alienite_repair"));
    public static final TagKey<Item> BRONZE_REPAIR = TagKey.create(Registries.ITEM, Mineversity.id("bronze_repair"));
    /**
     * Equipment asset keys under EquipmentAssets.ROOT_ID, passed to the armor materials so each
     * armor set gets its own worn look.
     */
    private static final ResourceKey<EquipmentAsset> STEEL_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("steel"));
    private static final ResourceKey<EquipmentAsset> ALIENITE_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("alienite"));
    private static final ResourceKey<EquipmentAsset> BRONZE_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("bronze"));
    /**
     * Arguments in order: blocks this tier cannot mine drops from, durability, mining speed,
     * attack damage bonus, enchantability, repair tag. Steel and alienite share every stat and
     * differ only in repair tag.
     */
    private static final ToolMaterial STEEL = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F, 4.0F, 15, STEEL_REPAIR);
    private static final ToolMaterial ALIENITE = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 2031, 9.0F, 4.0F, 15, ALIENITE_REPAIR);
    /**
     * Bronze sits at the iron mining tier, with 250 durability and a +2.0 damage bonus that
     * bronzeTool adds by hand.
     */
    private static final ToolMaterial BRONZE = new ToolMaterial(BlockTags.INCORRECT_FOR_IRON_TOOL, 250, 6.0F, 2.0F, 14, BRONZE_REPAIR);
    /**
     * Steel and alienite armor share one set of numbers from the armor(TagKey, ...) helper and
     * differ only in repair tag, asset and equip sound.
     */
    private static final ArmorMaterial STEEL_ARMOR = armor(STEEL_REPAIR, STEEL_ASSET, SoundEvents.ARMOR_EQUIP_CHAIN);
    private static final ArmorMaterial ALIENITE_ARMOR = armor(ALIENITE_REPAIR, ALIENITE_ASSET, SoundEvents.ARMOR_EQUIP_NETHERITE);
    /**
     * Durability factor 15, defense per piece, enchantability 9, and zero toughness and knockback
     * resistance.
     */
    private static final ArmorMaterial BRONZE_ARMOR = new ArmorMaterial(15, Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5, ArmorType.CHESTPLATE, 6, ArmorType.HELMET, 2, ArmorType.BODY, 5), 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, BRONZE_REPAIR, BRONZE_ASSET);

    /**
     * These stay null until init assigns them; the other items are registered without a field
     * here.
     */
    public static Item ONION;
    public static Item ONION_SEEDS;
    public static Item TOMATO_SEEDS;
    public static Item CORN_SEEDS;
    public static Item BLUEBERRY;
    public static Item COCONUT;
    public static Item PALM_BOAT;
    public static Item PALM_CHEST_BOAT;

    private ModContent() {
    }

    /**
     * Checks tag membership through the item's built-in registry holder, so the answer depends on
     * the tag data loaded, not on the item's name.
     */
    public static boolean isSteel(Item item) {
        return item.builtInRegistryHolder().is(STEEL_GEAR);
    }

    /**
     * The factories read ModBlocks and ModEntities fields as they stand when they run, so those
     * must already hold their blocks and entity types.
     */
    public static void init() {
        ModItems.register("offering_pedestal", x -> new BlockItem(ModBlocks.OFFERING_PEDESTAL, x), new Item.Properties());
        ONION_SEEDS = ModItems.register("onion_seeds", x -> new BlockItem(ModBlocks.ONIONS, x), new Item.Properties().useItemDescriptionPrefix());
        TOMATO_SEEDS = ModItems.register("tomato_seeds", x -> new BlockItem(ModBlocks.TOMATO_CROP, x), new Item.Properties().useItemDescriptionPrefix());
        CORN_SEEDS = ModItems.register("corn_seeds", x -> new BlockItem(ModBlocks.CORN_CROP, x), new Item.Properties().useItemDescriptionPrefix());
        ModItems.register("sawmill", x -> new BlockItem(ModBlocks.SAWMILL, x), new Item.Properties());
        // Saturation gained is nutrition × modifier × 2, so the onion gives 1 × 1.0 × 2 = 2.0 and
        // the blueberry 2 × 0.25 × 2 = 1.0.
        ONION = ModItems.register("onion", Item::new, new Item.Properties().food(new FoodProperties.Builder().nutrition(1).saturationModifier(1.0F).build()));
        BLUEBERRY = ModItems.register("blueberry", x -> new BlueberryItem(ModBlocks.BLUEBERRY_BUSH, x), new Item.Properties().useItemDescriptionPrefix().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.25F).build()));
        // alwaysEdible lets growth moss be eaten on a full hunger bar; it takes 1.6 seconds (32
        // ticks) to eat.
        ModItems.register("growth_moss", x -> new GrowthMossItem(ModBlocks.GROWTH_MOSS, x), new Item.Properties().useItemDescriptionPrefix().food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.1F).alwaysEdible().build(), Consumable.builder().consumeSeconds(1.6F).animation(ItemUseAnimation.EAT).build()));
        ModItems.register("palm_sapling", x -> new BlockItem(ModBlocks.PALM_SAPLING, x), new Item.Properties());
        ModItems.register("palm_log", x -> new BlockItem(ModBlocks.PALM_LOG, x), new Item.Properties());
        ModItems.register("stripped_palm_log", x -> new BlockItem(ModBlocks.STRIPPED_PALM_LOG, x), new Item.Properties());
        ModItems.register("palm_leaves", x -> new BlockItem(ModBlocks.PALM_LEAVES, x), new Item.Properties());
        ModItems.register("palm_planks", x -> new BlockItem(ModBlocks.PALM_PLANKS, x), new Item.Properties());
        // Coconut takes 0.8 seconds (16 ticks) to eat and gives 3 × 0.4 × 2 = 2.4 saturation.
        COCONUT = ModItems.register("coconut", Item::new, new Item.Properties()
                .food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.4F).build(),
                        Consumable.builder().consumeSeconds(0.8F).animation(ItemUseAnimation.EAT).build()));
        // These ids go through palmBlock, so each must have a case there.
        block("palm_stairs");
        block("palm_slab");
        block("palm_fence");
        block("palm_fence_gate");
        // The door is registered directly because palmBlock has no case for palm_door.
        ModItems.register("palm_door", x -> new BlockItem(ModBlocks.PALM_DOOR, x), new Item.Properties());
        block("palm_trapdoor");
        block("palm_pressure_plate");
        block("palm_button");
        // Sign items take both the standing and the wall block so the sign can be placed on floors
        // and walls; stacks hold up to 16.
        ModItems.register("palm_sign", x -> new SignItem(ModBlocks.PALM_SIGN, ModBlocks.PALM_WALL_SIGN, x), new Item.Properties().stacksTo(16));
        ModItems.register("palm_hanging_sign", x -> new HangingSignItem(ModBlocks.PALM_HANGING_SIGN, ModBlocks.PALM_WALL_HANGING_SIGN, x), new Item.Properties().stacksTo(16));
        // boat() narrows ModEntities' type for BoatItem; boats do not stack.
        PALM_BOAT = ModItems.register("palm_boat", x -> new BoatItem(boat(ModEntities.PALM_BOAT), x), new Item.Properties().stacksTo(1));
        PALM_CHEST_BOAT = ModItems.register("palm_chest_boat", x -> new BoatItem(boat(ModEntities.PALM_CHEST_BOAT), x), new Item.Properties().stacksTo(1));
        ModItems.register("raw_steel", Item::new, new Item.Properties());
        ModItems.register("steel_ingot", Item::new, new Item.Properties());
        // Properties.sword and the other tool builders add the material's bonus to the given
        // damage: the steel sword gets 3.0 + 4.0 = 7.0 added attack damage and -2.4 attack speed.
        tool("steel_sword", new Item.Properties().sword(STEEL, 3.0F, -2.4F).fireResistant());
        tool("steel_pickaxe", new Item.Properties().pickaxe(STEEL, 1.0F, -2.8F).fireResistant());
        tool("steel_axe", new Item.Properties().axe(STEEL, 5.0F, -3.0F).fireResistant());
        tool("steel_shovel", new Item.Properties().shovel(STEEL, 1.5F, -3.0F).fireResistant());
        tool("steel_hoe", new Item.Properties().hoe(STEEL, -4.0F, 0.0F).fireResistant());
        // This armor(String, ArmorType) overload registers a steel piece; the armor(TagKey, ...)
        // overload builds a material.
        armor("steel_helmet", ArmorType.HELMET);
        armor("steel_chestplate", ArmorType.CHESTPLATE);
        armor("steel_leggings", ArmorType.LEGGINGS);
        armor("steel_boots", ArmorType.BOOTS);
        ModItems.register("raw_bronze", Item::new, new Item.Properties());
        ModItems.register("bronze_ingot", Item::new, new Item.Properties());
        ModItems.register("bronze_nugget", Item::new, new Item.Properties());
        // The two floats repeat the ones given to the Properties builder because bronzeTool's
        // .attributes call replaces the attribute set that builder made; if they differ, the
        // bronze values win.
        bronzeTool("bronze_sword", new Item.Properties().sword(BRONZE, 3.0F, -2.4F), 3.0F, -2.4F);
        bronzeTool("bronze_pickaxe", new Item.Properties().pickaxe(BRONZE, 1.0F, -2.8F), 1.0F, -2.8F);
        bronzeTool("bronze_axe", new Item.Properties().axe(BRONZE, 6.0F, -3.1F), 6.0F, -3.1F);
        bronzeTool("bronze_shovel", new Item.Properties().shovel(BRONZE, 1.5F, -3.0F), 1.5F, -3.0F);
        bronzeTool("bronze_hoe", new Item.Properties().hoe(BRONZE, -2.0F, -1.0F), -2.0F, -1.0F);
        bronzeArmor("bronze_helmet", ArmorType.HELMET);
        bronzeArmor("bronze_chestplate", ArmorType.CHESTPLATE);
        bronzeArmor("bronze_leggings", ArmorType.LEGGINGS);
        bronzeArmor("bronze_boots", ArmorType.BOOTS);
        ModItems.register("alien_debris", x -> new BlockItem(ModBlocks.ALIEN_DEBRIS, x), new Item.Properties());
        ModItems.register("ufo_scrap", Item::new, new Item.Properties());
        ModItems.register("alienite_ingot", Item::new, new Item.Properties());
        ModItems.register("alien_smithing_template", Item::new, new Item.Properties());
        // As with bronze, the damage and speed floats must match the Properties call, since
        // alienite replaces that attribute set.
        alienite("alienite_sword", new Item.Properties().sword(ALIENITE, 3.0F, -2.4F), 3.0F, -2.4F);
        alienite("alienite_pickaxe", new Item.Properties().pickaxe(ALIENITE, 1.0F, -2.8F), 1.0F, -2.8F);
        alienite("alienite_axe", new Item.Properties().axe(ALIENITE, 5.0F, -3.0F), 5.0F, -3.0F);
        alienite("alienite_shovel", new Item.Properties().shovel(ALIENITE, 1.5F, -3.0F), 1.5F, -3.0F);
        alienite("alienite_hoe", new Item.Properties().hoe(ALIENITE, -4.0F, 0.0F), -4.0F, 0.0F);
        alieniteArmor("alienite_helmet", ArmorType.HELMET);
        alieniteArmor("alienite_chestplate", ArmorType.CHESTPLATE);
        alieniteArmor("alienite_leggings", ArmorType.LEGGINGS);
        alieniteArmor("alienite_boots", ArmorType.BOOTS);
    }

    /**
     * The cast is unchecked: nothing here checks that the type creates an AbstractBoat, so callers
     * must pass a boat entity type.
     */
    @SuppressWarnings("unchecked")
    private static EntityType<? extends AbstractBoat> boat(final EntityType<?> type) {
        return (EntityType<? extends AbstractBoat>) type;
    }

    private static void block(final String id) {
        // An id with no case in palmBlock throws IllegalArgumentException while init runs.
        final var block = palmBlock(id);
        ModItems.register(id, x -> new BlockItem(block, x), new Item.Properties());
    }
    /**
     * Maps each id handed to block() to its palm block; any other id falls to the default branch.
     */
    private static Block palmBlock(final String id) {
        return switch (id) {
            case "palm_stairs" -> ModBlocks.PALM_STAIRS;
            case "palm_slab" -> ModBlocks.PALM_SLAB;
            case "palm_fence" -> ModBlocks.PALM_FENCE;
            case "palm_fence_gate" -> ModBlocks.PALM_FENCE_GATE;
            case "palm_trapdoor" -> ModBlocks.PALM_TRAPDOOR;
            case "palm_pressure_plate" -> ModBlocks.PALM_PRESSURE_PLATE;
            case "palm_button" -> ModBlocks.PALM_BUTTON;
            default -> throw new IllegalArgumentException(id);
        };
    }

    private static void tool(final String id, final Item.Properties properties) {
        ModItems.register(id, Item::new, properties);
    }

    private static void armor(final String id, final ArmorType type) {
        ModItems.register(id, Item::new, new Item.Properties().humanoidArmor(STEEL_ARMOR, type).fireResistant());
    }

    /**
     * Builds the full main-hand attribute set itself: base damage plus BRONZE's 2.0 bonus, base
     * speed, and a 5% ADD_MULTIPLIED_BASE damage boost. That boost is applied to base plus added
     * values: the sword gives 1 + 3 + 2 = 6, then 6 × 0.05 = 0.3, for 6.3.
     */
    private static void bronzeTool(final String id, final Item.Properties properties, final float attackDamage, final float attackSpeed) {
        final var attributes = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, attackDamage + BRONZE.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Mineversity.id(id + "_bronze"), 0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build();
        ModItems.register(id, Item::new, properties.attributes(attributes));
    }

    /**
     * Adds the same 5% attack damage boost to the piece's normal armor attributes, active in that
     * piece's slot. With the full set and a bronze tool, five 0.05 boosts sum to 0.25, so a
     * base-plus-added damage of 6 becomes 6 + 6 × 0.25 = 7.5.
     */
    private static void bronzeArmor(final String id, final ArmorType type) {
        final var attributes = BRONZE_ARMOR.createAttributes(type).withModifierAdded(Attributes.ATTACK_DAMAGE, new AttributeModifier(Mineversity.id(id + "_bronze"), 0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.bySlot(type.getSlot()));
        ModItems.register(id, Item::new, new Item.Properties().humanoidArmor(BRONZE_ARMOR, type).attributes(attributes));
    }

    /**
     * Adds 0.25 block and entity reach in the main hand on top of base damage and speed. One fixed
     * id serves every alienite tool, since only one item sits in the main hand at a time.
     */
    private static void alienite(final String id, final Item.Properties properties, final float attackDamage, final float attackSpeed) {
        final var attributes = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, attackDamage + ALIENITE.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
            .add(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(Mineversity.id("alienite_block_reach_hand"), 0.25D, AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(Mineversity.id("alienite_entity_reach_hand"), 0.25D, AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
            .build();
        ModItems.register(id, Item::new, properties.attributes(attributes));
    }
    /**
     * The ids include the armor type's name so the four pieces stack: a full set adds 4 × 0.25 =
     * 1.0 to each reach, or 1.25 with an alienite tool held.
     */
    private static void alieniteArmor(final String id, final ArmorType type) {
        final var slot = net.minecraft.world.entity.EquipmentSlotGroup.bySlot(type.getSlot());
        final var blockReach = Mineversity.id("alienite_block_reach_" + type.getName());
        final var entityReach = Mineversity.id("alienite_entity_reach_" + type.getName());
        final var attributes = ALIENITE_ARMOR.createAttributes(type)
            .withModifierAdded(Attributes.BLOCK_INTERACTION_RANGE, new AttributeModifier(blockReach, 0.25D, AttributeModifier.Operation.ADD_VALUE), slot)
            .withModifierAdded(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(entityReach, 0.25D, AttributeModifier.Operation.ADD_VALUE), slot);
        ModItems.register(id, Item::new, new Item.Properties().humanoidArmor(ALIENITE_ARMOR, type).attributes(attributes));
    }

    /**
     * Shared steel and alienite stats: durability factor 37, defense per piece (body 19 for body
     * armor), enchantability 15, toughness 3.0 and knockback resistance 0.1.
     */
    private static ArmorMaterial armor(
            final TagKey<Item> repairIngredient,
            final ResourceKey<EquipmentAsset> asset,
            final net.minecraft.core.Holder<SoundEvent> equipSound
    ) {
        return new ArmorMaterial(
                37,
                Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3, ArmorType.BODY, 19),
                15,
                equipSound,
                3.0F,
                0.1F,
                repairIngredient,
                asset
        );
    }
}
