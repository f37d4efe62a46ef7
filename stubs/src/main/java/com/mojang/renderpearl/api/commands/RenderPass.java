// Stand-in for Minecraft's RenderPass: a pass of draw calls; drawing does nothing.
package com.mojang.renderpearl.api.commands;

public class RenderPass {
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
    }
}
