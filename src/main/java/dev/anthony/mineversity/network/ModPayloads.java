package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.LoreMenu;
import dev.anthony.mineversity.phone.PhoneService;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registration of all custom payloads and the server-side receivers.
 */
public final class ModPayloads {
    private ModPayloads() {
        // utility
    }

    /**
     * This must run before any of these payloads is sent or received. Each type is registered with
     * its codec before the receivers that rely on it.
     */
    public static void init() {
        // Compatibility handshake. Sent to every client during configuration, before that
        // client moves into play; a client that cannot receive it is disconnected.
        PayloadTypeRegistry.clientboundConfiguration().register(ModVersionPayload.TYPE, ModVersionPayload.CODEC);
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            String required = ModVersionPayload.localVersion();
            // Only a client running this mod registers the channel.
            if (ServerConfigurationNetworking.canSend(handler, ModVersionPayload.TYPE)) {
                ServerConfigurationNetworking.send(handler, new ModVersionPayload(required));
                return;
            }
            Mineversity.LOGGER.info("Rejected a client that did not offer mineversity:mod_version. Required {}.",
                    required);
            handler.disconnect(Component.literal(
                    "Mineversity " + required + " is required. The client jar is not the same build as the server."));
        });

        // Serverbound types are the ones the client may send. Clientbound types are the ones the
        // server may push.
        PayloadTypeRegistry.serverboundPlay().register(UseSkillPayload.TYPE, UseSkillPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LoreKeyPayload.TYPE, LoreKeyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LearnToastPayload.TYPE, LearnToastPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ChaliceOwnerPayload.TYPE, ChaliceOwnerPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(NavKeyPayload.TYPE, NavKeyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RaceHudPayload.TYPE, RaceHudPayload.CODEC);
        // The phone booth. The actions are serverbound (the client asks), the state is
        // clientbound (the server shows), so both directions are registered here.
        PayloadTypeRegistry.serverboundPlay().register(PhoneActionPayload.TYPE, PhoneActionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PhoneStatePayload.TYPE, PhoneStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GroupInvitePayload.TYPE, GroupInvitePayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(UseSkillPayload.TYPE,
                (payload, context) -> LoreService.useBoundSkill(context.player()));
        ServerPlayNetworking.registerGlobalReceiver(PhoneActionPayload.TYPE,
                (payload, context) -> PhoneService.act(context.player(), payload.action(), payload.arg()));
        ServerPlayNetworking.registerGlobalReceiver(LoreKeyPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    // action 0 opens the menu.
                    if (payload.action() == 0) {
                        // The player is passed as both arguments, so the menu shows their own
                        // lore.
                        LoreService.openLore(player, player);
                        return;
                    }
                    // Cycle the active skill; action 2 passes true. If the menu is open,
                    // reopen it so it shows the new binding.
                    LoreService.cycleActive(player, payload.action() == 2);
                    if (player.containerMenu instanceof LoreMenu) {
                        LoreService.openLore(player, player);
                    }
                });
    }

    /** Show a toast on the player's screen. Server only. */
    public static void toast(ServerPlayer player, String message) {
        // The client must have LearnToastPayload registered to receive this.
        ServerPlayNetworking.send(player, new LearnToastPayload(message));
    }

    /** Send race HUD state to the client. Server only. */
    public static void raceHud(ServerPlayer player, RaceHudPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
