/*
 * Grants and binds the magic storage skill, then uses it to open a MagicStorageMenu and
 * shift-clicks five diamonds in from the hotbar. Using the skill again after closing must show the
 * diamonds in the storage's first slot, so stored items outlive the menu.
 */
package dev.anthony.mineversity.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.skill.FaithSkills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MagicStorageMenuTest {
    @Test
    void theStorageSkillOpensTheStorageAndWhatIsStoredIsThereWhenItOpensAgain() {
        ServerPlayer player = TestServer.player("Hoarder");
        // grantSkill adds the skill. Saving withSkills with it as the second argument makes it the
        // skill that useBoundSkill opens.
        LoreService.grantSkill(player, FaithSkills.MAGIC_STORAGE);
        LoreData data = LoreService.get(player);
        LoreService.save(player, data.withSkills(data.skillList(), FaithSkills.MAGIC_STORAGE));
        player.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 5));

        LoreService.useBoundSkill(player);
        MagicStorageMenu menu = assertInstanceOf(MagicStorageMenu.class, player.containerMenu);
        // The hotbar's fourth slot comes after the 27 storage slots and the 27 main inventory slots.
        menu.clicked(MagicStorage.SLOTS + 27 + 3, 0, ContainerInput.QUICK_MOVE, player);
        assertTrue(player.getInventory().getItem(3).isEmpty());
        player.closeContainer();

        LoreService.useBoundSkill(player);
        MagicStorageMenu again = assertInstanceOf(MagicStorageMenu.class, player.containerMenu);
        // The diamonds land in storage slot 0, the first free one.
        assertTrue(again.getSlot(0).getItem().is(Items.DIAMOND));
        assertEquals(5, again.getSlot(0).getItem().getCount());
    }
}
