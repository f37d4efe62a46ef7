/*
 * Per-frame data for drawing one remodeled mob, filled by RemodelMobRenderer and its fill callback
 * and read by the eyes layer and RemodelPose.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Shared render state for remodeled mobs. */
public class RemodelState extends LivingEntityRenderState {

    public String texture = "textures/entity/raptor.png";
    public String eyes;
    public boolean soused;
    public boolean fuse;
    public int variant;
    /**
     * Index into the renderer's kinds array. It has already been reduced with floorMod, so it
     * stays below that array's length.
     */
    public int kind;
    public int phase;
    public boolean flying;
    public String id = "";
    public String hide = "";
    public float swing;
    public float swelling;
    public boolean working;
    public boolean charging;
    public boolean open = true;
    public boolean web;
    public boolean fleeing;
    public boolean falling;
    public boolean young;
    public boolean hookTail;
    public boolean wet;
    public float swimPitch;
}
