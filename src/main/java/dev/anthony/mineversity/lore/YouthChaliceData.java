/*
 * Holds the server-wide claim on the youth chalice as saved data in the overworld. The owner's
 * UUID and name are stored as strings, and an empty string means no owner. claim records the
 * player, marks the data dirty so it is saved, and then tells every online player whether an owner
 * exists. sync(ServerPlayer) can also be called on its own to update a single player.
 */
package dev.anthony.mineversity.lore;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.network.ChaliceOwnerPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class YouthChaliceData extends SavedData {
    /**
     * The owner is written through ownerString, so an absent owner is saved as an empty string and
     * reads back as null.
     */
    public static final Codec<YouthChaliceData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("owner", "").forGetter(YouthChaliceData::ownerString),
            Codec.STRING.optionalFieldOf("name", "").forGetter(YouthChaliceData::ownerName)
    ).apply(instance, YouthChaliceData::new));

    public static final SavedDataType<YouthChaliceData> TYPE = new SavedDataType<>(
            Mineversity.id("youth_chalice_owner"),
            YouthChaliceData::empty,
            CODEC,
            null
    );

    private UUID owner;
    private String ownerName = "";

    public YouthChaliceData() {
    }

    /**
     * A UUID string that cannot be parsed is dropped rather than failing the load, which leaves
     * the data unowned but keeps the stored name.
     */
    private YouthChaliceData(String owner, String name) {
        if (owner != null && !owner.isEmpty()) {
            try {
                this.owner = UUID.fromString(owner);
            } catch (IllegalArgumentException ignored) {
                this.owner = null;
            }
        }
        this.ownerName = name == null ? "" : name;
    }

    public static YouthChaliceData empty() {
        return new YouthChaliceData();
    }

    public static YouthChaliceData get(MinecraftServer server) {
        // The data lives in the overworld's storage, so every dimension shares one owner; it is
        // created empty on first access.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public UUID owner() {
        return owner;
    }

    public String ownerName() {
        return ownerName == null ? "" : ownerName;
    }

    public void claim(ServerPlayer player) {
        owner = player.getUUID();
        ownerName = LoreService.username(player);
        setDirty();
        // The fields are set before syncing so that the payload sent to everyone already reports
        // an owner.
        sync(player.level().getServer());
    }

    public static void sync(ServerPlayer player) {
        // The payload carries only whether an owner exists, not who the owner is.
        ServerPlayNetworking.send(player, new ChaliceOwnerPayload(get(player.level().getServer()).owner() != null));
    }

    public static void sync(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sync(player);
        }
    }

    private String ownerString() {
        return owner == null ? "" : owner.toString();
    }
}
