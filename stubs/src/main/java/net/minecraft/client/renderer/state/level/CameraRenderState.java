// Stand-in for Minecraft's CameraRenderState: the camera values renderers read this frame.
package net.minecraft.client.renderer.state.level;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
    public float xRot, yRot;
    public Quaternionf orientation = new Quaternionf();
    public Matrix4f viewRotationMatrix = new Matrix4f();
}
