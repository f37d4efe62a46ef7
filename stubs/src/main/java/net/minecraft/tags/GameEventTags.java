// Stand-in for Minecraft's GameEventTags: the vanilla GameEvent tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gameevent.GameEvent;

public final class GameEventTags {
    public static final TagKey<GameEvent> VIBRATIONS = create("vibrations");

    private GameEventTags() {
    }

    private static TagKey<GameEvent> create(String name) {
        return TagKey.create(Registries.GAME_EVENT, Identifier.withDefaultNamespace(name));
    }
}
