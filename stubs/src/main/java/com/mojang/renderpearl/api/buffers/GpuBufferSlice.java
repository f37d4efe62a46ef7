// Stand-in for Minecraft's GpuBufferSlice.
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
}
