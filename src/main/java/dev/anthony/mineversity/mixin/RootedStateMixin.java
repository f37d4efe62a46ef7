/*
 * Adds a rooted flag to every living-entity render state through RootedAccess, so code holding a
 * render state can set it and a renderer can read it back.
 */
package dev.anthony.mineversity.mixin;

import dev.anthony.mineversity.client.RootedAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public class RootedStateMixin implements RootedAccess
{
    @Unique private boolean mineversity$rooted;

    @Override
    public void mineversity$setRooted(boolean rooted)
    {
        this.mineversity$rooted = rooted;
    }

    @Override
    public boolean mineversity$rooted()
    {
        return mineversity$rooted;
    }
}
