package dev.anthony.mineversity.network;

import dev.anthony.mineversity.Mineversity;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The Mineversity version this server runs, sent to every client during the
 * configuration phase. A client that cannot receive it is disconnected before play.
 */
public record ModVersionPayload(String version) implements CustomPacketPayload {

    public static final Type<ModVersionPayload> TYPE = new Type<>(Mineversity.id("mod_version"));

    /**
     * This uses a plain FriendlyByteBuf, because it is sent during configuration, before play.
     */
    public static final StreamCodec<FriendlyByteBuf, ModVersionPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUtf(payload.version()),
            buf -> new ModVersionPayload(buf.readUtf()));

    /** The version of the loaded mod from its metadata, or "unknown" if it is not found. */
    public static String localVersion() {
        // The id "mineversity" must equal the mod id in the metadata. Otherwise every side reports
        // "unknown".
        return FabricLoader.getInstance().getModContainer("mineversity")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
