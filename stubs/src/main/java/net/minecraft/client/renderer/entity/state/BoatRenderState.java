// Stand-in for Minecraft's BoatRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

public class BoatRenderState extends EntityRenderState {
    public boolean isUnderWater;
}
