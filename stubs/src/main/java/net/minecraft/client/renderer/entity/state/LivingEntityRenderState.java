// Stand-in for Minecraft's LivingEntityRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public float scale = 1.0F, ageScale = 1.0F;
    public float deathTime;
    public boolean isBaby, hasRedOverlay, isInWater;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
    public Object wornHeadType; // the skull type worn on the head; the mod only clears it
}
