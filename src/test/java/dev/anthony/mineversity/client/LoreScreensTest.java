/*
 * Exercises the lore sheet and its sub-pages through real menu round trips. The server opens a
 * menu, and Screens.open fetches the client screen bound to that menu type. Buttons, clicks or
 * keys on that screen send requests that switch player.containerMenu on the server or change the
 * saved LoreData. Tests seed the player's lore state with LoreService.save before opening a page
 * and read it back afterwards. This covers the sin, perks, faith, race and skills pages, as well
 * as skill cycling by key.
 */
package dev.anthony.mineversity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.PlayerPerks;
import dev.anthony.mineversity.menu.FaithMenu;
import dev.anthony.mineversity.menu.LoreMenu;
import dev.anthony.mineversity.menu.ModMenus;
import dev.anthony.mineversity.menu.PerksMenu;
import dev.anthony.mineversity.menu.RaceMenu;
import dev.anthony.mineversity.menu.SinMenu;
import dev.anthony.mineversity.menu.SkillsMenu;
import dev.anthony.mineversity.skill.ModSkills;
import dev.anthony.mineversity.skill.RaceSkills;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class LoreScreensTest {
    /**
     * The player is passed both as the one shown the sheet and as the sheet's subject. Each call
     * opens a fresh sheet, which is why tests call it again after navigating away.
     */
    private static Screen openLore(ServerPlayer player) {
        LoreService.openLore(player, player);
        return Screens.open(player, ModMenus.LORE);
    }

    @Test
    void loreSheetButtonsAndRowsOpenThePagesTheyName() {
        ServerPlayer player = TestServer.player("LoreSheetClicker");
        ClientSide.joinAs(player);
        // Pressing Perks on the sheet switches the server-side container to the perks menu.
        Screens.press(openLore(player), "Perks");
        assertInstanceOf(PerksMenu.class, player.containerMenu);

        // A left click on the sin row, right of its Open button, opens the sin page; its Back returns to the sheet.
        Screen lore = openLore(player);
        // The sheet panel is 270 x 184 and centred; these offsets locate its corner.
        int left = (lore.width - 270) / 2;
        int top = (lore.height - 184) / 2;
        // Button 0 is the left click; the handler reports true when it takes the click.
        assertTrue(lore.mouseClicked(new MouseButtonEvent(left + 200, top + 50, 0), false));
        assertInstanceOf(SinMenu.class, player.containerMenu);
        // The sin page's own screen is fetched so that its Back button can be pressed.
        Screens.press(Screens.open(player, ModMenus.SIN), "Back");
        assertInstanceOf(LoreMenu.class, player.containerMenu);
        // The right button on the same row does nothing.
        lore = openLore(player);
        // The current menu is kept so that identity can show the right click opened nothing new.
        LoreMenu shown = (LoreMenu) player.containerMenu;
        // Button 1, the right click, at the same spot returns false and leaves the menu unchanged.
        assertEquals(false, lore.mouseClicked(new MouseButtonEvent(left + 200, top + 50, 1), false));
        assertEquals(shown, player.containerMenu);
    }

    @Test
    void faithScreenOffersTheRacesFaithsAndAPickLocksIt() {
        ServerPlayer player = TestServer.player("FaithPicker");
        ClientSide.joinAs(player);
        // Reset to an angel with no faith and no lock, so that both of the race's faith choices
        // are offered.
        LoreService.save(player, LoreService.get(player).withRace("angel").withFaith("").withFaithLocked(false));
        LoreService.openFaith(player, player);
        Screen faith = Screens.open(player, ModMenus.FAITH);
        assertEquals(List.of("Divine", "Magic", "Back"), Screens.labels(faith));

        Screens.press(faith, "Magic");
        LoreData data = LoreService.get(player);
        assertEquals("magic", data.faith());
        // A pick stores the faith in lowercase and sets the lock in the same step.
        assertTrue(data.faithLocked());
        // The reopened page has no faith buttons left: only the faith's skills and Back.
        Screen locked = Screens.open(player, ModMenus.FAITH);
        // Back stays the last button, while Divine and Magic are gone from the list.
        assertEquals("Back", Screens.labels(locked).get(Screens.labels(locked).size() - 1));
        assertTrue(Screens.labels(locked).stream().noneMatch(label -> label.equals("Divine") || label.equals("Magic")));
    }

    @Test
    void raceScreenSkillButtonBindsThatSkill() {
        ServerPlayer player = TestServer.player("RaceSkillBinder");
        ClientSide.joinAs(player);
        LoreData data = LoreService.get(player).withRace("orc");
        // The flag is set on this data's flags before the save, so it is saved together with the
        // race.
        data.flags().putBoolean("race_kit", true);
        // Both race skills are known, and BLITZ starts as the bound one.
        LoreService.save(player, data.withSkills(List.of(RaceSkills.BLITZ, RaceSkills.BASH), RaceSkills.BLITZ));
        LoreService.openRace(player, player);
        Screen race = Screens.open(player, ModMenus.RACE);
        assertEquals(List.of(ModSkills.displayName(RaceSkills.BLITZ), ModSkills.displayName(RaceSkills.BASH), "Back"),
                Screens.labels(race));

        // Pressing the second skill's button rebinds to BASH, and the race page stays open.
        Screens.press(race, ModSkills.displayName(RaceSkills.BASH));
        assertEquals(RaceSkills.BASH, LoreService.get(player).activeSkill());
        assertInstanceOf(RaceMenu.class, player.containerMenu);
    }

    @Test
    void skillBandOpensTheSkillsPageWhoseButtonsBindAndUnbindASkill() {
        ServerPlayer player = TestServer.player("SkillsPageUser");
        ClientSide.joinAs(player);
        // Two skills are known and dash is bound, so the skills page should list both plus Back.
        LoreService.save(player, LoreService.get(player).withSkills(List.of("dash", "sky_step"), "dash"));
        Screen lore = openLore(player);
        int left = (lore.width - 270) / 2;
        int top = (lore.height - 184) / 2;
        // Anywhere in the chip band, here between the chips, sends the skills page request.
        assertTrue(lore.mouseClicked(new MouseButtonEvent(left + 250, top + 160, 0), false));
        Screen skills = Screens.open(player, ModMenus.SKILLS);
        assertEquals(List.of("Dash", "Sky Step", "Back"), Screens.labels(skills));

        Screens.press(skills, "Sky Step");
        assertEquals("sky_step", LoreService.get(player).activeSkill());
        // The page is reopened because the press sent a request; the fresh screen shows sky_step
        // as bound.
        Screens.press(Screens.open(player, ModMenus.SKILLS), "Sky Step");
        assertEquals("", LoreService.get(player).activeSkill(), "pressing the bound skill again clears it");
    }

    @Test
    void perksPageNamesTheHoveredPerkAndFallsBackToItsIdForUnknownItems() {
        ServerPlayer player = TestServer.player("PerksPageUser");
        ClientSide.joinAs(player);
        // One perk names a real item and one names an id with no item. The second shows how the
        // page labels unknown items.
        PlayerPerks.grant(player, "minecraft:golden_apple", PlayerPerks.RARE, 1, 0);
        PlayerPerks.grant(player, "mineversity:no_such_thing", PlayerPerks.COMMON, 1, 0);
        Screens.press(openLore(player), "Perks");
        Screen perks = Screens.open(player, ModMenus.PERKS);
        // The perks panel is 220 x 240 and centred.
        int left = (perks.width - 220) / 2;
        int top = (perks.height - 240) / 2;
        // Icons sit 22 apart from (16, 44) inside the panel.
        assertTrue(Screens.drawn(perks, left + 20, top + 48)
                .contains(new ItemStack(Items.GOLDEN_APPLE).getHoverName().getString()));
        // The second icon starts at 16 + 22 = 38, so x offset 42 is 4 pixels inside it, just like
        // 20 is inside the first.
        assertTrue(Screens.drawn(perks, left + 42, top + 48).contains("mineversity:no_such_thing"));
        Screens.press(perks, "Back");
        assertInstanceOf(LoreMenu.class, player.containerMenu);
    }

    @Test
    void skillKeysOnTheLoreSheetCycleTheBoundSkillOncePerPressAndWrap() {
        ServerPlayer player = TestServer.player("LoreSheetCycler");
        Minecraft client = ClientSide.joinAs(player);
        LoreService.save(player, LoreService.get(player).withSkills(List.of("dash", "sky_step", "critical_focus"), "dash"));
        Screen lore = openLore(player);
        // A held key queues repeats; the sheet takes one step and drops the rest, so none is sent once it closes.
        KeyMapping.click(79);
        KeyMapping.click(79);
        // Key 79 steps the bound skill forward one place, from dash to sky_step, and the sheet
        // reports the key as handled.
        assertTrue(lore.keyPressed(new KeyEvent(79, 0, 0)));
        client.setScreenAndShow(null);
        // This tick comes after the sheet is closed. A queued repeat acted on here would move the
        // skill on to critical_focus.
        ClientSide.tick(client);
        assertEquals("sky_step", LoreService.get(player).activeSkill());

        lore = openLore(player);
        // Key 80 steps back, from sky_step to dash. The second press, on a freshly opened sheet,
        // steps back from dash and wraps to the end of the three-skill list.
        lore.keyPressed(new KeyEvent(80, 0, 0));
        lore = openLore(player);
        lore.keyPressed(new KeyEvent(80, 0, 0));
        assertEquals("critical_focus", LoreService.get(player).activeSkill(), "back from the first wraps to the last");
    }
}
