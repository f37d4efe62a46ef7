/*
 * Registers the mod's space content as items: a block item for each asteroid block, ore and
 * SpaceBlocks.ALL entry, then plain materials, three tiers of tools and armor, and a standalone
 * helmet. The tool and armor materials are built once, at class initialisation, from the repair
 * tags and equipment asset keys declared above them. The public Item fields stay null until
 * register() runs and assigns them. Every registration first checks the item registry, so block
 * items already present are skipped and named items already present are returned instead of being
 * registered again.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.AsteroidBlocks;
import dev.anthony.mineversity.block.SpaceOres;
import dev.anthony.mineversity.block.SpaceBlocks;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;

/** Space items placed in the game: helmet, materials, block items, and space-only gear. */
public final class SpaceItems {

    /** Repair tag for the space helmet material. */
    public static final TagKey<Item> REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("space_helmet_repair"));
    /**
     * Both the lunite tool material and the lunite armor material use this tag, so one tag repairs
     * both kinds of gear; the two tags below do the same for their tiers.
     */
    public static final TagKey<Item> LUNITE_REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("lunite_repair"));
    public static final TagKey<Item> GALAXITE_REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("galaxite_repair"));
    public static final TagKey<Item> VOIDIRON_REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("voidiron_repair"));

    /**
     * Each equipment asset key sits under EquipmentAssets.ROOT_ID and goes to exactly one armor
     * material below. They are declared before the materials because static initializers run in
     * textual order.
     */
    private static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("space_helmet"));
    private static final ResourceKey<EquipmentAsset> LUNITE_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("lunite"));
    private static final ResourceKey<EquipmentAsset> GALAXITE_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("galaxite"));
    private static final ResourceKey<EquipmentAsset> VOIDIRON_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("voidiron"));

    /**
     * Durability 15 is a per-slot unit, so the single helmet built from this material gets 15 × 11
     * = 165 durability. It also has enchantability 9, the iron equip sound, and no toughness or
     * knockback resistance.
     */
    private static final ArmorMaterial HELMET_MATERIAL = new ArmorMaterial(
            15,
            Map.of(
                    ArmorType.BOOTS, 2,
                    ArmorType.LEGGINGS, 5,
                    ArmorType.CHESTPLATE, 6,
                    ArmorType.HELMET, 2,
                    ArmorType.BODY, 5),
            9,
            SoundEvents.ARMOR_EQUIP_IRON,
            0.0F,
            0.0F,
            REPAIR,
            ASSET);

    /**
     * The diamond incorrect-blocks tag lets this tier mine whatever a diamond tool can; galaxite
     * below uses the same tag.
     */
    private static final ToolMaterial LUNITE = new ToolMaterial(
            BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1561, // durability
            8.0F, // speed
            3.0F, // attack damage bonus
            10, // enchantment value
            LUNITE_REPAIR);

    private static final ToolMaterial GALAXITE = new ToolMaterial(
            BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1800, // durability
            8.5F, // speed
            3.5F, // attack damage bonus
            12, // enchantment value
            GALAXITE_REPAIR);

    /**
     * Only this tier uses the netherite tag, so it is the only one that mines what a netherite
     * tool can.
     */
    private static final ToolMaterial VOIDIRON = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2031, // durability
            9.0F, // speed
            4.0F, // attack damage bonus
            15, // enchantment value
            VOIDIRON_REPAIR);

    /**
     * All three tiers are built through armor(int, ...), so they share one defense table. They
     * differ only in per-slot durability unit, enchantability, sound, toughness, knockback
     * resistance, repair tag and asset; for example, a lunite helmet gets 33 × 11 = 363
     * durability.
     */
    private static final ArmorMaterial LUNITE_ARMOR = armor(
            33, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F,
            LUNITE_REPAIR, LUNITE_ASSET);
    private static final ArmorMaterial GALAXITE_ARMOR = armor(
            35, 12, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.5F, 0.05F,
            GALAXITE_REPAIR, GALAXITE_ASSET);
    private static final ArmorMaterial VOIDIRON_ARMOR = armor(
            37, 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F,
            VOIDIRON_REPAIR, VOIDIRON_ASSET);

    /**
     * Assigned only by register(), so every item field below reads null until it has run.
     */
    public static Item HELMET;
    public static Item OCEAN_PEARL;
    public static Item OILSTEEL_INGOT;
    public static Item RAW_GALAXITE;
    public static Item RAW_VOIDIRON;
    public static Item RAW_LUNITE;
    public static Item GALAXITE_INGOT;
    public static Item VOIDIRON_INGOT;
    public static Item LUNITE_INGOT;

    public static Item LUNITE_PICKAXE;
    public static Item LUNITE_AXE;
    public static Item LUNITE_SHOVEL;
    public static Item LUNITE_HOE;
    public static Item LUNITE_SWORD;
    public static Item LUNITE_HELMET;
    public static Item LUNITE_CHEST;
    public static Item LUNITE_LEGS;
    public static Item LUNITE_BOOTS;

    public static Item GALAXITE_PICKAXE;
    public static Item GALAXITE_AXE;
    public static Item GALAXITE_SHOVEL;
    public static Item GALAXITE_HOE;
    public static Item GALAXITE_SWORD;
    public static Item GALAXITE_HELMET;
    public static Item GALAXITE_CHEST;
    public static Item GALAXITE_LEGS;
    public static Item GALAXITE_BOOTS;

    public static Item VOIDIRON_PICKAXE;
    public static Item VOIDIRON_AXE;
    public static Item VOIDIRON_SHOVEL;
    public static Item VOIDIRON_HOE;
    public static Item VOIDIRON_SWORD;
    public static Item VOIDIRON_HELMET;
    public static Item VOIDIRON_CHEST;
    public static Item VOIDIRON_LEGS;
    public static Item VOIDIRON_BOOTS;

    private SpaceItems() {}

    /**
     * Block items come first and take their ids from the block registry, so the blocks in
     * AsteroidBlocks, SpaceOres and SpaceBlocks must already be registered. A second call
     * registers nothing new: block() skips ids already in the item registry and tool() returns the
     * existing item, so the fields are still filled.
     */
    public static void register() {
        block(AsteroidBlocks.ASTEROID);
        block(AsteroidBlocks.COBBLED);
        block(AsteroidBlocks.POLISHED);
        block(AsteroidBlocks.BRICKS);
        block(AsteroidBlocks.STAIRS);
        block(AsteroidBlocks.SLAB);
        block(AsteroidBlocks.WALL);
        block(AsteroidBlocks.COBBLED_STAIRS);
        block(AsteroidBlocks.COBBLED_SLAB);
        block(AsteroidBlocks.COBBLED_WALL);
        block(AsteroidBlocks.POLISHED_STAIRS);
        block(AsteroidBlocks.POLISHED_SLAB);
        block(AsteroidBlocks.POLISHED_WALL);
        block(AsteroidBlocks.BRICK_STAIRS);
        block(AsteroidBlocks.BRICK_SLAB);
        block(AsteroidBlocks.BRICK_WALL);
        block(SpaceOres.LUNITE);
        block(SpaceOres.GALAXITE);
        block(SpaceOres.VOIDIRON);
        block(SpaceOres.ASTEROID_LUNITE);
        block(SpaceOres.ASTEROID_GALAXITE);
        block(SpaceOres.ASTEROID_VOIDIRON);
        // Every entry in SpaceBlocks.ALL gets a block item with the block's own id path.
        for (Block spaceBlock : SpaceBlocks.ALL) {
            block(spaceBlock);
        }
        // The standalone helmet is the only item made from HELMET_MATERIAL; it is not part of any
        // of the three tiers.
        HELMET = item("space_helmet", new Item.Properties()
                .humanoidArmor(HELMET_MATERIAL, ArmorType.HELMET));
        OCEAN_PEARL = item("ocean_pearl", new Item.Properties());
        OILSTEEL_INGOT = item("oilsteel_ingot", new Item.Properties());
        RAW_GALAXITE = item("raw_galaxite", new Item.Properties());
        RAW_VOIDIRON = item("raw_voidiron", new Item.Properties());
        RAW_LUNITE = item("raw_lunite", new Item.Properties());
        GALAXITE_INGOT = item("galaxite_ingot", new Item.Properties());
        VOIDIRON_INGOT = item("voidiron_ingot", new Item.Properties());
        LUNITE_INGOT = item("lunite_ingot", new Item.Properties());

        // In each tier the second argument is attack damage added on top of the material's bonus,
        // and the third is the attack speed modifier. Sword, pickaxe, axe and shovel use the same
        // pair in every tier.
        LUNITE_SWORD = tool("lunite_sword", new Item.Properties()
                .sword(LUNITE, 3.0F, -2.4F));
        LUNITE_PICKAXE = tool("lunite_pickaxe", new Item.Properties()
                .pickaxe(LUNITE, 1.0F, -2.8F));
        LUNITE_AXE = tool("lunite_axe", new Item.Properties()
                .axe(LUNITE, 5.0F, -3.0F));
        LUNITE_SHOVEL = tool("lunite_shovel", new Item.Properties()
                .shovel(LUNITE, 1.5F, -3.0F));
        // The hoe's damage cancels its material's bonus: -3.0 + 3.0 = 0 here, and the -3.5 and
        // -4.0 below match galaxite's 3.5 and voidiron's 4.0.
        LUNITE_HOE = tool("lunite_hoe", new Item.Properties()
                .hoe(LUNITE, -3.0F, 0.0F));
        LUNITE_HELMET = armor("lunite_helmet", LUNITE_ARMOR, ArmorType.HELMET);
        LUNITE_CHEST = armor("lunite_chestplate", LUNITE_ARMOR, ArmorType.CHESTPLATE);
        LUNITE_LEGS = armor("lunite_leggings", LUNITE_ARMOR, ArmorType.LEGGINGS);
        LUNITE_BOOTS = armor("lunite_boots", LUNITE_ARMOR, ArmorType.BOOTS);
        GALAXITE_SWORD = tool("galaxite_sword", new Item.Properties()
                .sword(GALAXITE, 3.0F, -2.4F));
        GALAXITE_PICKAXE = tool("galaxite_pickaxe", new Item.Properties()
                .pickaxe(GALAXITE, 1.0F, -2.8F));
        GALAXITE_AXE = tool("galaxite_axe", new Item.Properties()
                .axe(GALAXITE, 5.0F, -3.0F));
        GALAXITE_SHOVEL = tool("galaxite_shovel", new Item.Properties()
                .shovel(GALAXITE, 1.5F, -3.0F));
        GALAXITE_HOE = tool("galaxite_hoe", new Item.Properties()
                .hoe(GALAXITE, -3.5F, 0.0F));
        GALAXITE_HELMET = armor("galaxite_helmet", GALAXITE_ARMOR, ArmorType.HELMET);
        GALAXITE_CHEST = armor("galaxite_chestplate", GALAXITE_ARMOR, ArmorType.CHESTPLATE);
        GALAXITE_LEGS = armor("galaxite_leggings", GALAXITE_ARMOR, ArmorType.LEGGINGS);
        GALAXITE_BOOTS = armor("galaxite_boots", GALAXITE_ARMOR, ArmorType.BOOTS);
        VOIDIRON_SWORD = tool("voidiron_sword", new Item.Properties()
                .sword(VOIDIRON, 3.0F, -2.4F));
        VOIDIRON_PICKAXE = tool("voidiron_pickaxe", new Item.Properties()
                .pickaxe(VOIDIRON, 1.0F, -2.8F));
        VOIDIRON_AXE = tool("voidiron_axe", new Item.Properties()
                .axe(VOIDIRON, 5.0F, -3.0F));
        VOIDIRON_SHOVEL = tool("voidiron_shovel", new Item.Properties()
                .shovel(VOIDIRON, 1.5F, -3.0F));
        VOIDIRON_HOE = tool("voidiron_hoe", new Item.Properties()
                .hoe(VOIDIRON, -4.0F, 0.0F));
        VOIDIRON_HELMET = armor("voidiron_helmet", VOIDIRON_ARMOR, ArmorType.HELMET);
        VOIDIRON_CHEST = armor("voidiron_chestplate", VOIDIRON_ARMOR, ArmorType.CHESTPLATE);
        VOIDIRON_LEGS = armor("voidiron_leggings", VOIDIRON_ARMOR, ArmorType.LEGGINGS);
        VOIDIRON_BOOTS = armor("voidiron_boots", VOIDIRON_ARMOR, ArmorType.BOOTS);
    }

    /**
     * Fixes defense per slot at boots 3, leggings 6, chestplate 8, helmet 3 and body 11, and
     * leaves every other value to the caller. Editing this map changes all three tiers at once.
     */
    private static ArmorMaterial armor(int durability, int enchant,
                                       Holder<SoundEvent> sound,
                                       float toughness, float knockback,
                                       TagKey<Item> repair, ResourceKey<EquipmentAsset> asset) {
        return new ArmorMaterial(
                durability,
                Map.of(
                        ArmorType.BOOTS, 3,
                        ArmorType.LEGGINGS, 6,
                        ArmorType.CHESTPLATE, 8,
                        ArmorType.HELMET, 3,
                        ArmorType.BODY, 11),
                enchant,
                sound,
                toughness,
                knockback,
                repair,
                asset);
    }

    /**
     * Skips the block if an item already exists under the block's own registry id. Otherwise it
     * passes only the id's path to ModItems.register, with a factory that wraps the block in a
     * BlockItem.
     */
    private static void block(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (BuiltInRegistries.ITEM.containsKey(id)) return;
        ModItems.register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties());
    }

    /**
     * Delegates unchanged to tool(), so plain items get the same already-registered check.
     */
    private static Item item(String id, Item.Properties props) {
        return tool(id, props);
    }

    /**
     * The namespaced key is used only to test the registry; ModItems.register receives the bare
     * path. When the key is taken, the existing item is returned and the supplied properties are
     * ignored.
     */
    private static Item tool(String id, Item.Properties props) {
        Identifier key = Mineversity.id(id);
        if (BuiltInRegistries.ITEM.containsKey(key)) {
            return BuiltInRegistries.ITEM.getValue(key);
        }
        return ModItems.register(id, Item::new, props);
    }

    /**
     * The ArmorType picks the slot, and through the material it also picks that slot's defense and
     * durability.
     */
    private static Item armor(String id, ArmorMaterial material, ArmorType type) {
        return tool(id, new Item.Properties().humanoidArmor(material, type));
    }
}
