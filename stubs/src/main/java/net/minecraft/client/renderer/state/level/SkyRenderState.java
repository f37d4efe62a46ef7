// Stand-in for Minecraft's SkyRenderState: what the sky renderer reads this frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

public class SkyRenderState {
    public DimensionType.Skybox skybox;
    /** The sun's angle in degrees, from the time of day. */
    public float sunAngle;
}
