// Stand-in for Minecraft's WardenRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

public class WardenRenderState extends LivingEntityRenderState {
    public float tendrilAnimation, heartAnimation;
}
