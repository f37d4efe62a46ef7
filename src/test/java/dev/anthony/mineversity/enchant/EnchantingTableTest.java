/*
 * Drives enchanting tables the way a player would: the table block is placed and used to open its
 * menu, and items are clicked from the inventory into the menu slots. One test shows the pure
 * table taking mana dust in the lapis slot, giving one enchantment from ElementHit.TABLE, using
 * one dust and earning a magic faith point; the other shows a steel sword getting no offer at a
 * vanilla table.
 */
package dev.anthony.mineversity.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.block.PureEnchantTableBlock;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.lore.LoreService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class EnchantingTableTest {
    @Test
    void manaDustInThePureTablesLapisSlotEnchantsGearAndEarnsMagicFaith() {
        ServerPlayer player = TestServer.player("DustEnchanter");
        TestServer.server().getPlayerList().op(player.getGameProfile());
        // The player's faith is set to magic before enchanting, so the faith point checked at the
        // end is counted against it.
        TestServer.run(player, "loreadmin set DustEnchanter faith magic");
        EnchantmentMenu menu = open(player, new BlockPos(16100, 100, 0), PureEnchantTableBlock.TABLE);
        place(player, menu, new ItemStack(Items.DIAMOND_SWORD), 0);
        place(player, menu, new ItemStack(ModItems.MANA_DUST, 5), 1);
        // Slot 1 is the lapis slot; all five dust are accepted there.
        assertEquals(5, menu.getSlot(1).getItem().getCount());

        // 30 levels cover the cost of any offer.
        player.giveExperienceLevels(30);
        assertTrue(menu.clickMenuButton(player, 0));
        // getOrDefault with null means a sword left without enchantments fails here with a
        // NullPointerException.
        var enchanted = menu.getSlot(0).getItem().getOrDefault(DataComponents.ENCHANTMENTS, null).levels().keySet();
        assertEquals(1, enchanted.size());
        assertTrue(ElementHit.TABLE.contains(enchanted.iterator().next().unwrapKey().orElseThrow().identifier()));
        // Taking the first offer uses one dust, 5 down to 4.
        assertEquals(4, menu.getSlot(1).getItem().getCount());
        assertEquals(1.0, LoreService.get(player).faithPoints());
    }

    @Test
    void aSteelSwordGetsNoOfferAtAnEnchantingTable() {
        ServerPlayer player = TestServer.player("SteelEnchanter");
        EnchantmentMenu menu = open(player, new BlockPos(16110, 100, 0), Blocks.ENCHANTING_TABLE);
        place(player, menu, new ItemStack(Items.LAPIS_LAZULI, 3), 1);
        place(player, menu, new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("mineversity:steel_sword"))), 0);
        player.giveExperienceLevels(30);
        // All three offer costs being 0 means nothing was offered, so clicking the third button
        // fails.
        assertEquals(0, menu.costs[0] + menu.costs[1] + menu.costs[2]);
        assertFalse(menu.clickMenuButton(player, 2));
    }

    /**
     * Places the table, stands the player one block above and one block south of it, then uses it
     * with whatever is in the main hand; the assertion casts and returns the menu that opened,
     * failing if none did.
     */
    private static EnchantmentMenu open(ServerPlayer player, BlockPos pos, Block table) {
        player.level().setBlock(pos, table.defaultBlockState(), Block.UPDATE_ALL);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 1.5);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return assertInstanceOf(EnchantmentMenu.class, player.containerMenu);
    }

    /** Picks the stack up from the inventory and clicks it into the slot. */
    private static void place(ServerPlayer player, EnchantmentMenu menu, ItemStack stack, int slot) {
        // A copy goes in, so the caller's stack is left untouched.
        player.getInventory().add(stack.copy());
        // Menu slots 0 and 1 are the item and lapis slots, so the search for the player's own copy
        // starts at 2.
        for (int i = 2; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(stack.getItem())) {
                // The first pickup lifts the whole stack onto the cursor; the second drops it into
                // the target slot.
                menu.clicked(i, 0, ContainerInput.PICKUP, player);
                menu.clicked(slot, 0, ContainerInput.PICKUP, player);
                return;
            }
        }
        // Reached only when the stack never landed in the inventory, for example when it was full.
        throw new AssertionError("no " + stack + " in the inventory");
    }
}
