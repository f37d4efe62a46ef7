// Stand-in for Minecraft's HumanoidMobRenderer: a mob renderer over a humanoid model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.rightArmPose = getArmPose(entity, HumanoidArm.RIGHT);
        state.leftArmPose = getArmPose(entity, HumanoidArm.LEFT);
    }

    /**
     * This is always EMPTY here, whereas Minecraft derives the pose from the item held in that
     * arm.
     */
    protected HumanoidModel.ArmPose getArmPose(T entity, HumanoidArm arm) {
        return HumanoidModel.ArmPose.EMPTY;
    }
}
