package dev.anthony.mineversity.entity.elemental;

import dev.anthony.mineversity.Mineversity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Looks up a registered Mineversity {@link SoundEvent} by path, falling back to {@code null}
 * if it isn't registered.
 */
public final class ElementalSounds {

    private ElementalSounds() {
    }

    public static SoundEvent get(String path) {
        Identifier id = Mineversity.id(path);
        // Returns null for an unregistered path. Callers pass the result straight to playSound or
        // the sound getters.
        return BuiltInRegistries.SOUND_EVENT.containsKey(id) ? BuiltInRegistries.SOUND_EVENT.getValue(id) : null;
    }
}
