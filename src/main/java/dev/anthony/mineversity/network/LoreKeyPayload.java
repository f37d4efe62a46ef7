package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client keybind to server actions for the lore menu. Action 0 opens the menu; any other
 * value cycles the active skill.
 */
public record LoreKeyPayload(int action) implements CustomPacketPayload {

    /**
     * This id must match on both sides, or the keybind does nothing on the server.
     */
    public static final Type<LoreKeyPayload> TYPE = new Type<>(Mineversity.id("lore_key"));

    /**
     * The action is written as a VarInt, so small values take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LoreKeyPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.action()),
            buf -> new LoreKeyPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
