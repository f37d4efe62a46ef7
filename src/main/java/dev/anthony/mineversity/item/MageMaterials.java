/*
 * Two armor materials that share one repair tag and the vanilla leather equipment asset. MAGE has
 * durability 12, leather defense, enchantability 20, and no toughness or knockback resistance.
 * FROST has durability 18, iron defense, enchantability 12 and toughness 1.0.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public final class MageMaterials {
    /**
     * Items in this tag repair armor made of either material.
     */
    public static final TagKey<Item> REPAIRS = TagKey.create(Registries.ITEM, Mineversity.id("repairs_mage"));
    /**
     * Both materials point at the vanilla "leather" asset, so they render with leather armor
     * textures.
     */
    public static final ResourceKey<EquipmentAsset> EQUIPMENT = ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace("leather"));
    public static final ArmorMaterial MAGE = new ArmorMaterial(12, ArmorMaterials.LEATHER.defense(), 20, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, REPAIRS, EQUIPMENT);
    /**
     * FROST takes iron's defense values but keeps the leather look through the shared asset.
     */
    public static final ArmorMaterial FROST = new ArmorMaterial(18, ArmorMaterials.IRON.defense(), 12, SoundEvents.ARMOR_EQUIP_IRON, 1.0F, 0.0F, REPAIRS, EQUIPMENT);

    private MageMaterials() {}
}
