package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.Space;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// falling below the world goes to Space.redirectVoid first; when it handles the entity,
// the vanilla void check is skipped
@Mixin(Entity.class)
public abstract class SpaceVoidMixin {
	@Inject(method = "checkBelowWorld", at = @At("HEAD"), cancellable = true)
	private void mineversity$spaceVoid(CallbackInfo cancelled) {
		Entity self = (Entity) (Object) this;
		// Runs at the head for every entity. A false answer leaves the vanilla below-world
		// handling to run as usual.
		if (Space.redirectVoid(self)) cancelled.cancel();
	}
}
