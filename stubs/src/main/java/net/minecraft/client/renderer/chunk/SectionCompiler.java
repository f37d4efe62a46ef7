// Stand-in for Minecraft's SectionCompiler: builds a chunk section's mesh from its blocks' quads; blocks have no baked quads here.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.SectionPos;

public class SectionCompiler {
    /** Each block's and fluid's quads go to the per-quad bodies below; there are none, so the mesh stays empty. */
    public Results compile(SectionPos pos, RenderSectionRegion region, VertexSorting sorting, SectionBufferBuilderPack pack) {
        Map<Object, Object> layers = new HashMap<>();
        return new Results(pos, layers);
    }

    /** The per-quad body for block models, named as the compiler names it. */
    private void lambda$compile$0(Map<?, ?> layers, SectionBufferBuilderPack pack, float x, float y, float z, BakedQuad quad,
            QuadInstance instance) {
    }

    /** The per-quad body for fluids. */
    private void lambda$compile$1(Map<?, ?> layers, SectionBufferBuilderPack pack, float x, float y, float z, BakedQuad quad,
            QuadInstance instance) {
    }

    public record Results(SectionPos pos, Map<Object, Object> layers) {
    }
}
