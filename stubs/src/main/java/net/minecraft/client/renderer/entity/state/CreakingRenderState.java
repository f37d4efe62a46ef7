// Stand-in for Minecraft's CreakingRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

public class CreakingRenderState extends LivingEntityRenderState {
    public boolean canMove, eyesGlowing;
}
