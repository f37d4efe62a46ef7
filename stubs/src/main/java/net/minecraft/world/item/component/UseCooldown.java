// Stand-in for Minecraft's UseCooldown component: the cooldown after use and its shared group.
package net.minecraft.world.item.component;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public record UseCooldown(float seconds, Optional<Identifier> cooldownGroup) {
    public UseCooldown(float seconds) {
        this(seconds, Optional.empty());
    }

    public int ticks() {
        return (int) (seconds * 20.0F);
    }
}
