package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: the skill keybind was pressed; the server uses the player's bound skill. */
public record UseSkillPayload() implements CustomPacketPayload {

    public static final Type<UseSkillPayload> TYPE = new Type<>(Mineversity.id("use_skill"));

    /** The payload carries nothing; its arrival is the message. */
    public static final StreamCodec<RegistryFriendlyByteBuf, UseSkillPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
            },
            buf -> new UseSkillPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
