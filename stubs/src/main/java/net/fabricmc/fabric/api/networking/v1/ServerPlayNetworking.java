// Stand-in for Fabric's ServerPlayNetworking: keeps server receivers; send hands a payload, through its codec, to the client receiver in process.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** The client side sends here: runs the server receiver for the payload's type, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload, ServerPlayer player) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    /**
     * Keeps the payload on the player and, when the in-process client plays as that player, hands it, written and read
     * back through its codec, to the client receiver. Other players' clients are not in this process.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.getPayloads().add(payload);
        if (player.client() == null) return;
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().transfer(payload,
                new RegistryFriendlyByteBuf(player.level().registryAccess())));
    }

    public record Context(ServerPlayer player) {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
