// Stand-in for Minecraft's ArmorMaterials: the vanilla armour sets the mod copies values from.
package net.minecraft.world.item.equipment;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;

/**
 * Only five of Minecraft's armour sets are declared here.
 */
public interface ArmorMaterials {
    ArmorMaterial LEATHER = make(5, 1, 2, 3, 1, 3, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, "leather");
    /**
     * Gold gets no equip sound in this stub; Minecraft gives it the gold armour equip sound.
     */
    ArmorMaterial GOLD = make(7, 1, 3, 5, 2, 7, 25, null, 0.0F, 0.0F, "gold");
    ArmorMaterial IRON = make(15, 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, "iron");
    ArmorMaterial DIAMOND = make(33, 3, 6, 8, 3, 11, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F, "diamond");
    ArmorMaterial NETHERITE = make(37, 3, 6, 8, 3, 19, 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F, "netherite");

    private static ArmorMaterial make(int durability, int boots, int legs, int chest, int helmet, int body,
                                      int enchantment, Holder<SoundEvent> sound, float toughness, float knockback, String name) {
        return new ArmorMaterial(durability,
                Map.of(ArmorType.BOOTS, boots, ArmorType.LEGGINGS, legs, ArmorType.CHESTPLATE, chest,
                        ArmorType.HELMET, helmet, ArmorType.BODY, body),
                enchantment, sound, toughness, knockback,
                TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_" + name + "_armor")),
                ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace(name)));
    }
}
