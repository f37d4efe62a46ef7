// Stand-in for Minecraft's FogData: fog distances and colour for this frame.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

public class FogData {
    public float environmentalStart, environmentalEnd;
    public float renderDistanceStart, renderDistanceEnd;
    public float skyEnd, cloudEnd;
    public Vector4f color;
}
