// Stand-in for Minecraft's FogRenderer: works out the frame's fog from the render distance and what the camera is in.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;

import org.joml.Vector4f;

public class FogRenderer {
    /** Fog reaching to the render distance in air; close fog under water and in lava. */
    public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float partialTick, ClientLevel level) {
        FogData fog = new FogData();
        float distance = renderDistanceChunks * 16.0F;
        FogType in = camera.getFluidInCamera();
        float end = in == FogType.WATER ? 96.0F : in == FogType.LAVA ? 1.0F : distance;
        fog.environmentalStart = in == FogType.NONE ? distance : 0.0F;
        fog.environmentalEnd = end;
        fog.renderDistanceStart = distance - Math.max(4.0F, Math.min(64.0F, distance / 10.0F));
        fog.renderDistanceEnd = distance;
        fog.skyEnd = end;
        fog.cloudEnd = end;
        fog.color = in == FogType.WATER ? new Vector4f(0.25F, 0.25F, 0.9F, 1.0F) : new Vector4f(0.75F, 0.85F, 1.0F, 1.0F);
        return fog;
    }
}
