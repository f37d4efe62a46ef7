/*
 * Carries one string from server to client under the nav_key payload type; the codec writes and
 * reads it as a single UTF string.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: the planets the player may navigate to, as comma-separated ids. */
public record NavKeyPayload(String planets) implements CustomPacketPayload {

    public static final Type<NavKeyPayload> TYPE = new Type<>(Mineversity.id("nav_key"));

    /**
     * The whole list travels as one string, and splitting on commas is left to whoever reads it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NavKeyPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.planets()),
            buf -> new NavKeyPayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
