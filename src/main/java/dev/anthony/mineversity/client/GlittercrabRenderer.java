/*
 * Renderer for Glittercrab that only supplies a plain base render state. It adds no model and no
 * submit override of its own.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.entity.Glittercrab;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class GlittercrabRenderer extends EntityRenderer<Glittercrab, EntityRenderState> {
    public GlittercrabRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
