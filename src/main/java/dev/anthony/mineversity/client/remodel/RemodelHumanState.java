/*
 * Per-frame data for drawing one frontier folk, filled during extraction and read by the renderer,
 * its eyes layer and RemodelPose.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

/** Render state for remodeled humanoids. */
public class RemodelHumanState extends HumanoidRenderState {

    /**
     * Path under the mod namespace that the renderer passes to Mineversity.id, so the default
     * draws the townsfolk texture.
     */
    public String texture = "textures/entity/townsfolk.png";
    public String eyes;
    public boolean soused;
    public boolean fuse;
    public int variant;
    public int phase;
    public boolean flying;
    public String id = "";
    public String hide = "";
    public boolean babyCitizen;
    public boolean gunslingerSkin;
    public boolean carrying;
    public final ItemStackRenderState overhead = new ItemStackRenderState();
}
