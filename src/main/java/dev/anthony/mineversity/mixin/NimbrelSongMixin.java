/*
 * Rewrites a player's movement input at the start of travel, flipping the horizontal steering
 * while NimbrelPlay reports the player reversed.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.nimbrel.NimbrelPlay;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** The Nimbrel's song: reverses a player's horizontal steering while active. */
@Mixin(Player.class)
public abstract class NimbrelSongMixin {
    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 mineversity$nimbrelSong(Vec3 input) {
        Player player = (Player) (Object) this;
        if (!NimbrelPlay.reversed(player)) return input;
        // Only x and z are negated and y is kept, so (0.2, 0, 1) becomes (-0.2, 0, -1).
        return new Vec3(-input.x, input.y, -input.z);
    }
}
