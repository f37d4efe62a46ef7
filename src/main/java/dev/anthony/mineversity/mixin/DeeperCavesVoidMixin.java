package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.world.DeeperCaves;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link DeeperCaves#redirectVoid} take over an entity below the world;
 * vanilla's below-world check is skipped when it does.
 */
@Mixin(Entity.class)
public abstract class DeeperCavesVoidMixin {

    @Inject(method = "checkBelowWorld", at = @At("HEAD"), cancellable = true)
    private void mineversity$deeperVoid(CallbackInfo ci) {
        // When redirectVoid takes the entity, vanilla's below-world handling does not run for it
        // on this call.
        if (DeeperCaves.redirectVoid((Entity) (Object) this)) ci.cancel();
    }
}
