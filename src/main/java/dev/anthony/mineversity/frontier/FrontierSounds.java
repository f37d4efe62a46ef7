/*
 * Resolves a sound id through the level's sound registry and plays it at full volume in the
 * hostile category to every nearby player.
 */
package dev.anthony.mineversity.frontier;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Plays a sound by its id string; unknown or malformed ids are ignored. */
public final class FrontierSounds {
    private FrontierSounds() {
    }

    public static void play(ServerLevel level, double x, double y, double z, String sound, float pitch) {
        try {
            // Parse throws on a malformed id, caught below, while a well-formed but unregistered
            // id yields an empty Optional and plays nothing.
            Identifier id = Identifier.parse(sound);
            Optional<Holder.Reference<SoundEvent>> holder = level.registryAccess()
                    .lookupOrThrow(Registries.SOUND_EVENT)
                    .get(ResourceKey.create(Registries.SOUND_EVENT, id));
            // A null player means no listener is left out.
            holder.ifPresent(event -> level.playSound(null, x, y, z, event.value(), SoundSource.HOSTILE, 1.0F, pitch));
        } catch (RuntimeException ignored) {
        }
    }
}
