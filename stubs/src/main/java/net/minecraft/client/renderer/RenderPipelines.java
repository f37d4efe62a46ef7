// Stand-in for Minecraft's RenderPipelines: named pipelines passed to GUI drawing calls.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final RenderPipelines GUI_TEXTURED = new RenderPipelines();

    private RenderPipelines() {}
}
