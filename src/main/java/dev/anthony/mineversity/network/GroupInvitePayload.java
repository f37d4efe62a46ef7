/*
 * Sends the inviter's name from server to client as one string. ModPayloads registers TYPE with
 * CODEC for clientbound play, and type() returns that TYPE so the payload is matched to its codec.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: {@code from} invited you to their group. */
public record GroupInvitePayload(String from) implements CustomPacketPayload {

    public static final Type<GroupInvitePayload> TYPE = new Type<>(Mineversity.id("group_invite"));

    /**
     * The string is written with a length prefix, and readUtf() with no argument caps what it
     * reads at the buffer's default maximum length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GroupInvitePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.from()),
            buf -> new GroupInvitePayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
