/*
 * Adds an int armor tint field to each living-entity render state and exposes it through
 * MountArmorAccess, so code holding a state can cast it to set and read the tint.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.MountArmorAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** The armor tint slot in the shared render state. */
@Mixin(LivingEntityRenderState.class)
public class MountArmorStateMixin implements MountArmorAccess {
    @Unique
    private int mineversity$armorTint;

    @Override
    public void mineversity$setArmorTint(int tint) {
        mineversity$armorTint = tint;
    }

    @Override
    public int mineversity$armorTint() {
        return mineversity$armorTint;
    }
}
