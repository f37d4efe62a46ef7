/*
 * Registers the bark and fabric material items, the cloth kit pieces with one attribute bonus
 * each, the TEK armor set and several spawn eggs, and defines the TEK and cloud armor materials.
 * register() must run before bonus() can return anything, because the bonus map is filled only as
 * cloth pieces are registered. Each helper checks ModItems.BY_ID first and reuses or skips an id
 * that already exists, so an item registered elsewhere is not registered twice.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.ModEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

/** Material items, cloth kit pieces with their attribute bonuses, the TEK / cloud armor
 *  materials, and spawn eggs. */
public final class ClothKitItems {
    private ClothKitItems() {}

    /**
     * One attribute and the flat amount it adds for a single cloth piece, such as ARMOR with 2 for
     * the woven tunic.
     */
    public record Bonus(Holder<Attribute> attribute, double amount) {}

    /**
     * Returns null for any item that never went through cloth(), including every item before
     * register() has run.
     */
    public static Bonus bonus(Item item) { return BONUS.get(item); }
    /**
     * Written only by cloth(), keyed by the registered Item instance.
     */
    private static final Map<Item, Bonus> BONUS = new HashMap<>();

    private static final ResourceKey<EquipmentAsset> TEK_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("tek"));
    private static final ResourceKey<EquipmentAsset> CLOUD_ASSET =
            ResourceKey.create(EquipmentAssets.ROOT_ID, Mineversity.id("cloud"));
    private static final TagKey<Item> TEK_REPAIR = TagKey.create(
            Registries.ITEM, Mineversity.id("tek_repair"));

    /**
     * Each id becomes a plain fuel item through plain().
     */
    private static final String[] BARKS = {"oak_bark","spruce_bark","birch_bark","jungle_bark",
            "acacia_bark","dark_oak_bark","mangrove_bark","cherry_bark","pale_oak_bark","pine_bark",
            "ancient_jungle_bark","palm_bark","prismatic_palm_bark","willow_bark"};
    private static final String[] FABRIC = {"bark_fiber","coarse_cloth","bark_linen","treated_cloth",
            "willow_branch","willow_fiber","prismatic_weave","ancient_barkcloth"};
    /**
     * Names a vanilla context int provider by path, so every material and cloth item burns for
     * whatever that provider yields rather than a fixed tick count.
     */
    private static final ResourceKey<ContextIntProvider> STICK_BURN =
            ResourceKey.create(Registries.CONTEXT_INT_PROVIDER,
                    Identifier.fromNamespaceAndPath(
                            "minecraft", "cooking/time_wood_items_extra_small"));

    /**
     * The arguments are durability multiplier 15, defense per armor slot, enchantment value 9, the
     * iron equip sound, zero toughness and zero knockback resistance, repair by any item in the
     * tek_repair tag, and the tek equipment asset for rendering.
     */
    public static final ArmorMaterial TEK = new ArmorMaterial(15,
            Map.of(ArmorType.BOOTS, 2, ArmorType.LEGGINGS, 5, ArmorType.CHESTPLATE, 6,
                    ArmorType.HELMET, 2, ArmorType.BODY, 5), 9,
            SoundEvents.ARMOR_EQUIP_IRON, 0f, 0f, TEK_REPAIR, TEK_ASSET);
    /**
     * Copies every diamond stat, including its repair ingredient, and changes only the equipment
     * asset.
     */
    public static final ArmorMaterial CLOUD = new ArmorMaterial(ArmorMaterials.DIAMOND.durability(),
            ArmorMaterials.DIAMOND.defense(), ArmorMaterials.DIAMOND.enchantmentValue(),
            ArmorMaterials.DIAMOND.equipSound(), ArmorMaterials.DIAMOND.toughness(),
            ArmorMaterials.DIAMOND.knockbackResistance(), ArmorMaterials.DIAMOND.repairIngredient(), CLOUD_ASSET);

    public static void register() {
        for (String id : BARKS) plain(id);
        for (String id : FABRIC) plain(id);
        // Attribute amounts are raw values: movement speed 0.01 and luck 0.02 or 0.03 are small
        // flat additions next to the whole-point armor bonuses.
        cloth("bark_cap", Attributes.ARMOR, 1);
        cloth("bark_cloak", Attributes.ARMOR, 1);
        cloth("woven_tunic", Attributes.ARMOR, 2);
        cloth("trail_sandals", Attributes.MOVEMENT_SPEED, 0.01);
        cloth("woodcutter_mitts", Attributes.ATTACK_DAMAGE, 0.5);
        cloth("willow_scarf", Attributes.LUCK, 0.02);
        cloth("prismatic_shawl", Attributes.LUCK, 0.03);
        cloth("ancient_vest", Attributes.ARMOR, 2);
        tek("tek_helmet", ArmorType.HELMET);
        tek("tek_chestplate", ArmorType.CHESTPLATE);
        tek("tek_leggings", ArmorType.LEGGINGS);
        tek("tek_boots", ArmorType.BOOTS);

        ModItems.spawnEgg("tarantula_spawn_egg", ModEntities.TARANTULA);
        ModItems.spawnEgg("baby_skeleton_spawn_egg", ModEntities.BABY_SKELETON);
        ModItems.spawnEgg("baby_creeper_spawn_egg", ModEntities.BABY_CREEPER);
        ModItems.spawnEgg("baby_enderman_spawn_egg", ModEntities.BABY_ENDERMAN);
        ModItems.spawnEgg("baby_spider_spawn_egg", ModEntities.BABY_SPIDER);
        ModItems.spawnEgg("water_slime_spawn_egg", ModEntities.WATER_SLIME);
        ModItems.spawnEgg("love_slime_spawn_egg", ModEntities.LOVE_SLIME);
    }

    private static void plain(String id) {
        if (!ModItems.BY_ID.containsKey(id))
            ModItems.register(id, Item::new,
                    new Item.Properties().cookingFuel(STICK_BURN));
    }

    /**
     * An existing item with this id is reused, so the bonus still attaches to it; a new cloth
     * piece stacks to 1 and burns as fuel.
     */
    private static void cloth(String id, Holder<Attribute> attr, double amount) {
        var item = ModItems.BY_ID.get(id);
        if (item == null)
            item = ModItems.register(id, Item::new,
                    new Item.Properties().stacksTo(1).cookingFuel(STICK_BURN));
        // put() replaces any earlier bonus, so calling register() again leaves one entry per
        // piece.
        BONUS.put(item, new Bonus(attr, amount));
    }

    /**
     * Armor pieces take their defense for the given slot from TEK, for example 6 for the
     * chestplate.
     */
    private static void tek(String id, ArmorType slot) {
        if (!ModItems.BY_ID.containsKey(id))
            ModItems.register(id, Item::new,
                    new Item.Properties().humanoidArmor(TEK, slot));
    }
}
