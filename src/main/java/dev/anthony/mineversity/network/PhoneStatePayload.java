package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: the phone's state, as the line-based text PhoneService writes and the phone screen reads. */
public record PhoneStatePayload(String text) implements CustomPacketPayload {

    public static final Type<PhoneStatePayload> TYPE = new Type<>(Mineversity.id("phone_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PhoneStatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.text()),
            buf -> new PhoneStatePayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
