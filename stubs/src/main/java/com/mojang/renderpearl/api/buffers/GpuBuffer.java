// Stand-in for Mojang's GpuBuffer: a buffer on the graphics card of a given size; it holds nothing.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer {
    private final int size;

    public GpuBuffer(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
