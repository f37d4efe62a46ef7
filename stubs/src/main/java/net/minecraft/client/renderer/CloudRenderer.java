// Stand-in for Minecraft's CloudRenderer: draws the cloud layer, in a render pass or through transparency stages; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.renderer.oit.OitRenderPassProvider;
import net.minecraft.client.renderer.oit.OitStage;

public class CloudRenderer {
    public void render(CloudStatus status, RenderPass renderPass) {
    }

    public void renderOit(CloudStatus status, OitStage stage, GpuTextureView depth, OitRenderPassProvider.Parameters parameters) {
    }
}
