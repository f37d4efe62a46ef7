/*
 * Equips and removes ruby armour pieces and checks armour and luck, ticking once after each change
 * so the equipment attributes are applied before they are read. Luck grows 0.25 per piece: 1, 4
 * and 3 pieces give 0.25, 1.0 and 0.75.
 */
package dev.anthony.mineversity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.anthony.mineversity.TestServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class GearAttributesTest {
    @Test
    void rubyArmourGivesArmourWhileWornAndAFullSetGivesLuck() {
        ServerPlayer player = TestServer.player("RubyWearer");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.BY_ID.get("ruby_helmet")));
        TestServer.tick(1);
        // The helmet alone is worth 3 armour points.
        assertEquals(3, player.getArmorValue());
        assertEquals(0.25F, player.getLuck());

        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.BY_ID.get("ruby_chestplate")));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.BY_ID.get("ruby_leggings")));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.BY_ID.get("ruby_boots")));
        TestServer.tick(1);
        assertEquals(20, player.getArmorValue());
        assertEquals(1.0F, player.getLuck());

        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        TestServer.tick(1);
        // Removing the helmet takes away its 3 points, so 20 drops to 17.
        assertEquals(17, player.getArmorValue());
        assertEquals(0.75F, player.getLuck());
    }
}
