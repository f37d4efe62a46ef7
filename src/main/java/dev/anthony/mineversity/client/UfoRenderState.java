/*
 * A living render state plus the UFO's mode, copied from the entity.
 */
package dev.anthony.mineversity.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class UfoRenderState extends LivingEntityRenderState {
    public int mode;
}
