/*
 * Carries a toast message from server to client. ModPayloads.toast builds one and sends it over
 * the TYPE channel, which ModPayloads registers with CODEC for clientbound play.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: a message to show as a toast. */
public record LearnToastPayload(String message) implements CustomPacketPayload {

    public static final Type<LearnToastPayload> TYPE = new Type<>(Mineversity.id("learn_toast"));

    /**
     * One length-prefixed string each way; readUtf() rejects a message longer than the buffer's
     * default maximum length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LearnToastPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.message()),
            buf -> new LearnToastPayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
