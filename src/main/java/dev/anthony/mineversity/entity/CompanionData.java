/*
 * Immutable companion state that is saved through a Codec and synced through a StreamCodec, both
 * covering the same three fields in the same order. Saved data that lacks a field falls back to
 * untamed, an empty owner, and order 0.
 */
package dev.anthony.mineversity.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Tamed flag, owner UUID string and current order of a companion. */
public record CompanionData(boolean tamed, String owner, int order) {
    /**
     * Default value, matching the Codec's fallback for every field.
     */
    public static final CompanionData EMPTY = new CompanionData(false, "", 0);

    public static final Codec<CompanionData> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(Codec.BOOL.optionalFieldOf("tamed", false).forGetter(CompanionData::tamed),
                    Codec.STRING.optionalFieldOf("owner", "").forGetter(CompanionData::owner),
                    Codec.INT.optionalFieldOf("order", 0).forGetter(CompanionData::order))
            .apply(instance, CompanionData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionData> STREAM =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, CompanionData::tamed,
                    ByteBufCodecs.STRING_UTF8, CompanionData::owner,
                    ByteBufCodecs.INT, CompanionData::order,
                    CompanionData::new);

    /**
     * Parses the owner string on every call. Null, empty or malformed text gives an empty Optional
     * instead of throwing.
     */
    public Optional<UUID> ownerId() {
        if (owner == null || owner.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(UUID.fromString(owner));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
