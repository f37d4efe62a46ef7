// Stand-in for Fabric's ServerConfigurationNetworking: sends configuration payloads to the client receivers in process.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
    private ServerConfigurationNetworking() {
    }

    /** True when the client registered a receiver for the type. */
    public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
        return ClientConfigurationNetworking.hasReceiver(type);
    }

    public static void send(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload payload) {
        ClientConfigurationNetworking.receive(PayloadTypeRegistry.clientboundConfiguration().transfer(payload, new FriendlyByteBuf()),
                handler::disconnect);
    }
}
