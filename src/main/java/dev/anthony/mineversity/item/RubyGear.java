/*
 * Registers the ruby gem, five tools and four armor pieces. They share a tool material that copies
 * diamond's numbers and an armor material of its own, and both use one repair tag. Each armor
 * piece also adds a luck bonus. register() must run while ModItems still accepts registrations.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** The ruby set: the gem, a sword, matching tools and armor. */
public final class RubyGear {

    /**
     * The item tag both materials use for repair, so whatever is in ruby_repair can mend every
     * ruby tool and armor piece.
     */
    public static final TagKey<Item> REPAIR =
            TagKey.create(Registries.ITEM, Mineversity.id("ruby_repair"));

    /**
     * The equipment asset key passed to ArmorMaterial for how the worn armor looks.
     */
    private static final ResourceKey<EquipmentAsset> ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Mineversity.id("ruby"));

    /**
     * Takes its durability, mining speed, damage bonus and enchantability from diamond. It also
     * uses diamond's incorrect-blocks tag, so these tools mine exactly what diamond tools can.
     */
    private static final ToolMaterial RUBY = new ToolMaterial(
            BlockTags.INCORRECT_FOR_DIAMOND_TOOL, ToolMaterial.DIAMOND.durability(),
            ToolMaterial.DIAMOND.speed(), ToolMaterial.DIAMOND.attackDamageBonus(),
            ToolMaterial.DIAMOND.enchantmentValue(), REPAIR);

    /**
     * Durability factor 33, defense per piece (boots 3, leggings 6, chestplate 8, helmet 3, body
     * 11), enchantability 10, toughness 2 and no knockback resistance. The BODY value is in the
     * map, but only the four humanoid pieces are registered below.
     */
    private static final ArmorMaterial ARMOR = new ArmorMaterial(33,
            Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3, ArmorType.BODY, 11),
            10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2F, 0F, REPAIR, ASSET);

    private RubyGear() {
    }

    public static void register() {
        ModItems.register("ruby", Item::new, new Item.Properties());
        // The numbers are attack damage and attack speed added on top of the material. For
        // example, the sword has 3 plus the material bonus, and -2.4 speed.
        ModItems.register("ruby_sword", Item::new,
                new Item.Properties().sword(RUBY, 3, -2.4F));
        ModItems.register("ruby_pickaxe", Item::new,
                new Item.Properties().pickaxe(RUBY, 1, -2.8F));
        ModItems.register("ruby_axe", Item::new,
                new Item.Properties().axe(RUBY, 5, -3F));
        ModItems.register("ruby_shovel", Item::new,
                new Item.Properties().shovel(RUBY, 1.5F, -3F));
        ModItems.register("ruby_hoe", Item::new,
                new Item.Properties().hoe(RUBY, -3F, 0F));

        armor("ruby_helmet", ArmorType.HELMET);
        armor("ruby_chestplate", ArmorType.CHESTPLATE);
        armor("ruby_leggings", ArmorType.LEGGINGS);
        armor("ruby_boots", ArmorType.BOOTS);
    }

    /**
     * Starts from the material's default defense and toughness modifiers for this piece, then adds
     * +0.25 luck in that piece's slot.
     */
    private static void armor(String id, ArmorType type) {
        EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(type.getSlot());
        ItemAttributeModifiers attributes = ARMOR.createAttributes(type)
                .withModifierAdded(Attributes.LUCK, new AttributeModifier(
                        Mineversity.id("ruby_luck_" + type.getName()), 0.25,
                        AttributeModifier.Operation.ADD_VALUE), slot);
        ModItems.register(id, Item::new, new Item.Properties()
                .humanoidArmor(ARMOR, type).attributes(attributes));
    }
}
