/*
 * Packs the race HUD state into one packet under the race_hud type. The fields are written in
 * record order and read back in the same order.
 */
package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server to client: the race HUD state. Feathers are -1 for races that do not fly; darkness is
 * 0 unless the demon bar shows.
 */
public record RaceHudPayload(String race, int feathers, boolean demonBar, double darkness, boolean forge,
                             String activeSkill) implements CustomPacketPayload {

    public static final Type<RaceHudPayload> TYPE = new Type<>(Mineversity.id("race_hud"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RaceHudPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUtf(payload.race());
                // A feather count of -1 still takes five bytes as a VarInt, as every negative
                // VarInt does.
                buf.writeVarInt(payload.feathers());
                buf.writeBoolean(payload.demonBar());
                buf.writeDouble(payload.darkness());
                buf.writeBoolean(payload.forge());
                // A null skill is sent as an empty string, so the reader always gets a non-null
                // value and cannot tell null from empty.
                buf.writeUtf(payload.activeSkill() == null ? "" : payload.activeSkill());
            },
            buf -> new RaceHudPayload(buf.readUtf(), buf.readVarInt(), buf.readBoolean(), buf.readDouble(),
                    buf.readBoolean(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
