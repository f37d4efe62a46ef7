// Stand-in for Mojang's RenderSystem: hands out the shared index buffer for quads; nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

public final class RenderSystem {
    private static final AutoStorageIndexBuffer SEQUENTIAL_QUADS = new AutoStorageIndexBuffer();

    private RenderSystem() {
    }

    public static AutoStorageIndexBuffer getSequentialBuffer() {
        return SEQUENTIAL_QUADS;
    }

    /** An index buffer that grows to the largest count asked of it. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer = new GpuBuffer(0);

        public GpuBuffer getBuffer(int indexCount) {
            if (buffer.size() < indexCount) buffer = new GpuBuffer(indexCount);
            return buffer;
        }
    }
}
