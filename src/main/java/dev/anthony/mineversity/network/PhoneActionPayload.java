/*
 * Carries a phone action name and its argument from client to server as two UTF strings, under the
 * phone_action payload type.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a phone screen action (for example "open", "message", "photo") and its argument. */
public record PhoneActionPayload(String action, String arg) implements CustomPacketPayload {

    public static final Type<PhoneActionPayload> TYPE = new Type<>(Mineversity.id("phone_action"));

    /**
     * action is written before arg and read back in the same order; if either side changed the
     * order, the two fields would swap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneActionPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.action());
                buf.writeUtf(payload.arg());
            },
            buf -> new PhoneActionPayload(buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
