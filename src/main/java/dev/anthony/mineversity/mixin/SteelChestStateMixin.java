/*
 * Adds three unique fields to the chest render state and exposes them through the SteelChestAccess
 * getters and setters. Code holding the state casts it to that interface to record and later read
 * the steel and bronze flags and the weathering stage.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.SteelChestAccess;

import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.world.level.block.WeatheringCopper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// extra chest render state: whether the chest is steel or bronze, and the bronze weathering state
@Mixin(ChestRenderState.class)
public abstract class SteelChestStateMixin implements SteelChestAccess {
	@Unique private boolean mineversity$steel;
	@Unique private boolean mineversity$bronze;
	/**
	 * Starts as unaffected, so a state whose age was never set reads as unweathered rather than
	 * null.
	 */
	@Unique private WeatheringCopper.WeatherState mineversity$age = WeatheringCopper.WeatherState.UNAFFECTED;

	@Override
	public boolean mineversity$steel() {
		return this.mineversity$steel;
	}

	@Override
	public void mineversity$setSteel(boolean steel) {
		this.mineversity$steel = steel;
	}

	@Override
	public boolean mineversity$bronze() {
		return this.mineversity$bronze;
	}

	@Override
	public void mineversity$setBronze(boolean bronze) {
		this.mineversity$bronze = bronze;
	}

	@Override
	public WeatheringCopper.WeatherState mineversity$age() {
		return this.mineversity$age;
	}

	@Override
	public void mineversity$setAge(WeatheringCopper.WeatherState age) {
		this.mineversity$age = age;
	}
}
