// Stand-in for Minecraft's IllagerRenderState: the fields a renderer reads, filled by extractRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.illager.AbstractIllager;

public class IllagerRenderState extends LivingEntityRenderState {
    public boolean isRiding, isAggressive;
    public HumanoidArm mainArm;
    public AbstractIllager.IllagerArmPose armPose;
}
