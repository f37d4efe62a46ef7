package dev.anthony.mineversity.client.tiny;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Per-species state the shared renderer/model read during a frame. */
public class TinyBugState extends LivingEntityRenderState {
    /** Whether the bug is rolled up. */
    public boolean rolled;
    /** Whether the bug is grabbing. */
    public boolean grabbing;
    /** Whether the bug is in its second phase. */
    public boolean phase2;
}
