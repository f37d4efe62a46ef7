// Stand-in for Minecraft's ToolMaterial: the values a tool tier is made from.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's ToolMaterial, this stub has no stone material and no methods that apply tool
 * or sword properties to item settings.
 */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed,
                           float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial WOOD = vanilla("wooden", 59, 2.0F, 0.0F, 15, "wooden_tool_materials");
    public static final ToolMaterial IRON = vanilla("iron", 250, 6.0F, 2.0F, 14, "iron_tool_materials");
    public static final ToolMaterial DIAMOND = vanilla("diamond", 1561, 8.0F, 3.0F, 10, "diamond_tool_materials");
    public static final ToolMaterial GOLD = vanilla("gold", 32, 12.0F, 0.0F, 22, "gold_tool_materials");
    public static final ToolMaterial NETHERITE = vanilla("netherite", 2031, 9.0F, 4.0F, 15, "netherite_tool_materials");

    private static ToolMaterial vanilla(String tier, int durability, float speed, float damage, int enchantment,
                                        String repair) {
        return new ToolMaterial(
                TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("incorrect_for_" + tier + "_tool")),
                durability, speed, damage, enchantment,
                TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(repair)));
    }

    /** Main-hand attack damage and speed modifiers of a tool made of this material. */
    public ItemAttributeModifiers createToolAttributes(float damage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        damage + attackDamageBonus, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
