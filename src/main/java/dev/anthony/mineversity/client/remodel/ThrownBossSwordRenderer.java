package dev.anthony.mineversity.client.remodel;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.anthony.mineversity.entity.boss.ThrownBossSword;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/** A thrown boss blade: the sword item itself, spinning end over end as it flies. */
public final class ThrownBossSwordRenderer extends ThrownItemRenderer<ThrownBossSword> {

    public ThrownBossSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void submit(ThrownItemRenderState state, PoseStack pose, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // 36 degrees a tick, a full turn every 10 ticks; push and pop keep the spin to this blade.
        pose.pushPose();
        pose.rotateDegrees(Axis.ZP, state.ageInTicks * 36.0F);
        super.submit(state, pose, collector, camera);
        pose.popPose();
    }
}
