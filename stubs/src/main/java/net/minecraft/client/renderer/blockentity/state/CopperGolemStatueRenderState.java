// Stand-in for Minecraft's CopperGolemStatueRenderState.
package net.minecraft.client.renderer.blockentity.state;

public class CopperGolemStatueRenderState extends BlockEntityRenderState {
}
