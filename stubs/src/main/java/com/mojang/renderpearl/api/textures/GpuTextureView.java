// Stand-in for Minecraft's GpuTextureView.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView {
}
