// Stand-in for Minecraft's AxolotlRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.animal.axolotl.Axolotl;

public class AxolotlRenderState extends LivingEntityRenderState {
    public Axolotl.Variant variant;
    public float playingDeadFactor, movingFactor, inWaterFactor, onGroundFactor;
}
