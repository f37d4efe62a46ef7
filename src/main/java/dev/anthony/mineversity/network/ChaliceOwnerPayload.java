/*
 * Carries one flag from server to client. ModPayloads registers TYPE with CODEC for clientbound
 * play, and type() hands back that same TYPE so the networking layer can match this payload to its
 * codec.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the client whether its player owns the Chalice. */
public record ChaliceOwnerPayload(boolean owned) implements CustomPacketPayload {

    public static final Type<ChaliceOwnerPayload> TYPE = new Type<>(Mineversity.id("chalice_owner"));

    /**
     * Writes the single boolean and reads it back in the same order, so the payload is one byte on
     * the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChaliceOwnerPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBoolean(payload.owned()),
            buf -> new ChaliceOwnerPayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
