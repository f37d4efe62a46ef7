// Stand-in for Minecraft's BeeRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

public class BeeRenderState extends LivingEntityRenderState {
    public boolean isAngry, hasNectar;
}
