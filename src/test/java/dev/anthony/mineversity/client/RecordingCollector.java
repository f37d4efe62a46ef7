/*
 * Takes the place of the render submission storage and records, in call order, the render type of
 * every submitted model, every vertex position and every text's starting point, the last two
 * mapped through their pose. Models are still handed on to the normal storage, while vertices and
 * texts are only recorded.
 */
package dev.anthony.mineversity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

/** The host's draw, keeping the render type of each model submitted with a tint, each vertex and each text's start where the pose puts it. */
final class RecordingCollector extends SubmitNodeStorage {
    /**
     * One entry per submitModel call, with duplicates kept.
     */
    final List<RenderType> models = new ArrayList<>();
    final List<Vector3f> vertices = new ArrayList<>();
    final List<Vector3f> texts = new ArrayList<>();

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
            int lightCoords, int overlayCoords, int tintColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay,
            int outlineColor) {
        models.add(renderType);
        super.submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, tintColor, crumblingOverlay, outlineColor);
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        vertices.add(pose.pose().transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        // Takes the top pose of the stack and fixes z at 0, so text at (2, 3) under a translation
        // by (10, 0, 5) is stored as (12, 3, 5).
        texts.add(poseStack.last().pose().transformPosition(x, y, 0.0F, new Vector3f()));
    }
}
