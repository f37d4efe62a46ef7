/*
 * Adds one unique steel flag to the copper golem statue render state. The flag is read and written
 * through SteelStatueAccess once the state is cast to that interface.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.SteelStatueAccess;

import net.minecraft.client.renderer.blockentity.state.CopperGolemStatueRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// extra statue render state: whether the statue is steel
@Mixin(CopperGolemStatueRenderState.class)
public abstract class SteelStatueStateMixin implements SteelStatueAccess {
	/**
	 * False until the setter runs, so a statue reads as non-steel by default.
	 */
	@Unique private boolean mineversity$steel;

	@Override
	public boolean mineversity$steel() {
		return this.mineversity$steel;
	}

	@Override
	public void mineversity$setSteel(boolean steel) {
		this.mineversity$steel = steel;
	}
}
