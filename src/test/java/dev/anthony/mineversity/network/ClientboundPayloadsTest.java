/*
 * Drives the server-to-client direction. Each test changes a player's state on the server side and
 * runs one client tick. It then reads the client-side result: static fields on RaceHudClient, the
 * StageNav planet set, the newest toast or the open screen. The race HUD case starts from a
 * client-sent LoreKeyPayload, so it covers a round trip. The invite case ends by pressing a client
 * button and reads the effect back from the host's server messages.
 */
package dev.anthony.mineversity.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.anthony.mineversity.TestServer;
import dev.anthony.mineversity.client.RaceHudClient;
import dev.anthony.mineversity.client.StageNav;
import dev.anthony.mineversity.client.screen.GroupInviteScreen;
import dev.anthony.mineversity.faith.FaithPlay;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.station.ShipPlay;
import dev.anthony.mineversity.station.StationSites;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Payloads the server sends: each reaches the client receiver MineversityClient registered. */
class ClientboundPayloadsTest {
    @Test
    void theRaceHudFollowsThePlayersRaceAndActiveSkill() {
        ServerPlayer player = TestServer.player("HudAngel");
        // Setting the race first is what makes the later HUD sync report angel values.
        LoreService.save(player, LoreService.get(player).withRace("angel"));
        // The next-skill key steps the active skill, and the server syncs the HUD back.
        ClientPlayNetworking.send(new LoreKeyPayload(2));
        // The HUD fields are only asserted after this client tick, so the synced payload must have
        // been applied by then.
        Minecraft.getInstance().tick();

        assertEquals("angel", RaceHudClient.race);
        // For the angel race the HUD is expected to show five feathers and no demon bar.
        assertEquals(5, RaceHudClient.feathers);
        assertEquals(false, RaceHudClient.demonBar);
        // Compared against the server's stored active skill after the key press, so the HUD must
        // show the stepped skill, not the earlier one.
        assertEquals(LoreService.get(player).activeSkill(), RaceHudClient.activeSkill);
    }

    @Test
    void registeredNavPlanetsReachTheClient() {
        ServerPlayer player = TestServer.player("Navigator");
        // The planet is registered in the level's StationSites data under the player's UUID, and
        // ShipPlay.syncNav then sends that list to the client.
        StationSites.get(player.level()).registerNav(player.getUUID(), "loamreach");
        ShipPlay.syncNav(player);
        Minecraft.getInstance().tick();
        assertTrue(StageNav.has("loamreach"));
    }

    @Test
    void learningASkillShowsAToast() {
        ServerPlayer player = TestServer.player("Learner");
        LoreService.grantSkill(player, "mineversity:debug_pulse");
        Minecraft.getInstance().tick();
        // The newest toast is the one checked, since the list may already hold others.
        List<SystemToast> toasts = Minecraft.getInstance().gui.toastManager().toasts();
        // Only the prefix is matched, so the skill name after "You learned " is free to be
        // anything.
        assertTrue(toasts.get(toasts.size() - 1).title().getString().startsWith("You learned "));
    }

    @Test
    void aGroupInviteOpensTheInviteScreenWhoseAcceptJoinsTheGroup() {
        ServerPlayer host = TestServer.player("GroupHost");
        ServerPlayer guest = TestServer.player("GroupGuest");
        // The invite target is written as "p:" followed by the guest's UUID.
        FaithPlay.phone(host, "ginvite", "p:" + guest.getUUID());
        Minecraft.getInstance().tick();

        // assertInstanceOf both checks and casts, failing if another screen or no screen is open.
        GroupInviteScreen screen = assertInstanceOf(GroupInviteScreen.class, Minecraft.getInstance().gui.screen());
        // Every child widget labelled "Accept" is pressed as a Button; if none matches, nothing is
        // pressed and the final assertion fails.
        for (AbstractWidget widget : screen.children()) {
            if (widget.getMessage().getString().equals("Accept")) ((Button) widget).onPress();
        }
        // The host's messages become plain strings, so the join notice can be searched and the
        // whole list printed on failure.
        List<String> told = host.getMessages().stream().map(m -> m.getString()).toList();
        assertTrue(told.contains("GroupGuest joined the group."), told.toString());
    }
}
