/*
 * Spawns a guard-role AdvancedCitizen next to a player and checks who may open its gear menu. A
 * player holding 500 money who first interacts normally can then open an EnforcerMenu by sneaking
 * and interacting. Boots shift-clicked in from the hotbar are then worn in the feet slot. A player
 * who skips the first interaction gets no menu.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.ModEntities;
import dev.anthony.mineversity.lore.LoreService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EnforcerMenuTest {
    /**
     * Creates a new guard on each call, one block along x from the player at the same height and
     * z, and adds it to the player's level.
     */
    private static AdvancedCitizen guardNear(ServerPlayer player) {
        ServerLevel level = player.level();
        AdvancedCitizen guard = ModEntities.ADVANCED_CITIZEN.create(level, EntitySpawnReason.MOB_SUMMONED);
        // Only the guard role is set; the other profile arguments are left at 0 and null.
        guard.setProfile(AdvancedCitizen.ROLE_GUARD, 0, null, null, null);
        guard.snapTo(player.getX() + 1, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(guard);
        return guard;
    }

    @Test
    void aSneakingEmployerOpensHisEnforcersGearAndArmourPutThereIsWornByHim() {
        ServerPlayer player = TestServer.player("Employer");
        // The money is set before the plain interact, and the plain interact comes before the
        // sneaking one. The stranger test shows the sneaking interact alone opens no menu.
        LoreService.save(player, LoreService.get(player).withMoney(500));
        AdvancedCitizen guard = guardNear(player);
        guard.interact(player, InteractionHand.MAIN_HAND, guard.position());

        player.setShiftKeyDown(true);
        guard.interact(player, InteractionHand.MAIN_HAND, guard.position());
        EnforcerMenu menu = assertInstanceOf(EnforcerMenu.class, player.containerMenu);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_BOOTS));
        // Menu slot 6 + 27 is hotbar slot 0, given six gear slots ahead of the 27 main inventory
        // slots.
        menu.clicked(6 + 27, 0, ContainerInput.QUICK_MOVE, player);

        assertTrue(guard.getItemBySlot(EquipmentSlot.FEET).is(Items.IRON_BOOTS), "boots pass the head, chest and leg slots");
        // The head slot staying empty shows the boots went to the slot they fit, not the first
        // free gear slot.
        assertTrue(guard.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertTrue(player.getInventory().getItem(0).isEmpty());
    }

    @Test
    void aStrangerCannotOpenAnEnforcersGear() {
        ServerPlayer player = TestServer.player("Stranger");
        AdvancedCitizen guard = guardNear(player);
        player.setShiftKeyDown(true);
        guard.interact(player, InteractionHand.MAIN_HAND, guard.position());
        // Without the earlier plain interaction, the sneaking interact leaves the player's own
        // inventory menu open.
        assertSame(player.inventoryMenu, player.containerMenu);
    }
}
