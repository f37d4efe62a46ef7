/*
 * Per-frame snapshot of the queen's fight phase, leap flag and bite progress.
 */
package dev.anthony.mineversity.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SpiderQueenRenderState extends LivingEntityRenderState {
    public int phase = 1;
    public boolean leaping;
    public float attackTime;
}
