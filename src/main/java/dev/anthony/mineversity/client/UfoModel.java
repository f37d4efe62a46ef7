/*
 * Defines one craft mesh of six named parts under a single "craft" root and bakes it into separate
 * models per Pass. Each baked model shows only its pass's parts and carries its own render-type
 * function. UfoRenderer uses the BODY model as its main model and the GLASS and LIGHTS models in
 * layers. Every copy animates the whole craft root from the same UfoRenderState, so the passes
 * stay aligned.
 */
package dev.anthony.mineversity.client;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Three views of the same craft mesh.
 *
 * <ul>
 * <li>{@link Pass#BODY} renders everything but the dome and lights (cutout).</li>
 * <li>{@link Pass#GLASS} renders only the dome (translucent).</li>
 * <li>{@link Pass#LIGHTS} renders only the light strips, using the eyes render type.</li>
 * </ul>
 */
public final class UfoModel extends EntityModel<UfoRenderState> {

    /**
     * Decides which parts a baked model shows and which render-type factory it gets.
     */
    public enum Pass {
        BODY, GLASS, LIGHTS
    }

    private static final String CRAFT = "craft";
    /**
     * Every name here must match a child created in createBodyLayer, because bake looks each one
     * up with getChild. A part that is created but not listed here is never hidden, so it would
     * draw in every pass.
     */
    private static final String[] PARTS = {"hull", "skirt", "thrusters", "antenna", "glass", "lights"};

    private final ModelPart craft;

    public UfoModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        super(root, renderType);
        this.craft = root.getChild(CRAFT);
    }

    /** One pass of the mesh, prepared to submit with its own render type. */
    public static UfoModel bake(Pass pass) {
        // Each call bakes a fresh root, so the visibility flags set below belong to this pass's
        // model alone.
        ModelPart root = createBodyLayer().bakeRoot();
        ModelPart craft = root.getChild(CRAFT);
        for (String part : PARTS) {
            boolean visible = switch (pass) {
                // For BODY, this leaves the hull, skirt, thrusters and antenna visible.
                case BODY -> !part.equals("glass") && !part.equals("lights");
                case GLASS -> part.equals("glass");
                case LIGHTS -> part.equals("lights");
            };
            craft.getChild(part).visible = visible;
        }
        Function<Identifier, RenderType> renderType = switch (pass) {
            case BODY -> RenderTypes::entityCutout;
            case GLASS -> RenderTypes::entityTranslucent;
            case LIGHTS -> RenderTypes::eyes;
        };
        return new UfoModel(root, renderType);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The craft root sits 16 units down. setupAnim rewrites craft.y as 16 plus the bob, so
        // changing this offset means changing that constant as well.
        PartDefinition craft = mesh.getRoot().addOrReplaceChild(
                CRAFT, CubeListBuilder.create(), PartPose.offset(0.0f, 16.0f, 0.0f));

        // Texture offsets are on a 128x64 sheet.

        craft.addOrReplaceChild("hull", CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-9.0f, -3.0f, -9.0f, 18.0f, 6.0f, 18.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // Overhanging rim ring below the hull.
        craft.addOrReplaceChild("skirt", CubeListBuilder.create()
                        .texOffs(40, 26)
                        .addBox(-11.0f, 2.0f, -11.0f, 22.0f, 2.0f, 22.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // There are four 4x5x4 boxes, one at each corner. Each spans 4 units and reaches 2 units
        // past the skirt's ±11 edge, and all four share one texture region.
        craft.addOrReplaceChild("thrusters", CubeListBuilder.create()
                        .texOffs(74, 0)
                        .addBox(-13.0f, 2.0f, -13.0f, 4.0f, 5.0f, 4.0f)
                        .texOffs(74, 0)
                        .addBox(9.0f, 2.0f, -13.0f, 4.0f, 5.0f, 4.0f)
                        .texOffs(74, 0)
                        .addBox(-13.0f, 2.0f, 9.0f, 4.0f, 5.0f, 4.0f)
                        .texOffs(74, 0)
                        .addBox(9.0f, 2.0f, 9.0f, 4.0f, 5.0f, 4.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // The antenna runs from y -14 to -8. Its top meets the tip light box in the lights part,
        // which spans -16 to -14.
        craft.addOrReplaceChild("antenna", CubeListBuilder.create()
                        .texOffs(92, 0)
                        .addBox(-0.5f, -14.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // Dome on top of the hull.
        craft.addOrReplaceChild("glass", CubeListBuilder.create()
                        .texOffs(0, 26)
                        .addBox(-5.0f, -8.1f, -5.0f, 10.0f, 5.0f, 10.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // Belt strips on each side, an underside marker and the antenna tip.
        craft.addOrReplaceChild("lights", CubeListBuilder.create()
                        // Belt strips stick out slightly past the hull sides (±9).
                        .texOffs(100, 0).addBox(-4.0f, -1.0f, -9.6f, 8.0f, 2.0f, 1.0f)
                        .texOffs(100, 0).addBox(-4.0f, -1.0f, 8.6f, 8.0f, 2.0f, 1.0f)
                        .texOffs(74, 12).addBox(-9.6f, -1.0f, -4.0f, 1.0f, 2.0f, 8.0f)
                        .texOffs(74, 12).addBox(8.6f, -1.0f, -4.0f, 1.0f, 2.0f, 8.0f)
                        .texOffs(100, 6).addBox(-2.0f, 3.7f, -2.0f, 4.0f, 2.0f, 4.0f)
                        .texOffs(120, 0).addBox(-0.5f, -16.0f, -0.5f, 1.0f, 2.0f, 1.0f),
                PartPose.offset(0.0f, 0.0f, 0.0f));

        // The 128x64 size must match the texture sheet that the offsets above refer to.
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(UfoRenderState state) {
        // Each pass model animates itself from the render state's age.
        float bob = Mth.sin(state.ageInTicks * 0.12f) * 0.45f;
        // The bob swings ±0.45 around 16, so y moves between 15.55 and 16.45.
        craft.y = 16.0f + bob;
        craft.x = 0.0f;
        craft.z = 0.0f;
        // The same ModelPart is reused every frame, so position and yaw are reset here before the
        // mode-specific rotations below.
        craft.yRot = 0.0f;
        // In mode 1 the craft holds a steady 0.22 rad pitch with a ±0.04 wobble.
        if (state.mode == 1) {
            craft.xRot = 0.22f + Mth.sin(state.ageInTicks * 0.18f) * 0.04f;
            craft.zRot = Mth.sin(state.ageInTicks * 0.07f) * 0.03f;
        } else if (state.mode == 2) {
            // In mode 2 the pitch follows the entity's xRot scaled by 0.35. For example, 30
            // degrees gives about 30 × 0.01745 × 0.35 ≈ 0.18 rad.
            craft.xRot = state.xRot * Mth.DEG_TO_RAD * 0.35f;
            craft.zRot = Mth.sin(state.ageInTicks * 0.4f) * 0.02f;
        } else {
            // Any other mode value gets a small idle sway on both axes.
            craft.xRot = Mth.sin(state.ageInTicks * 0.07f) * 0.04f;
            craft.zRot = Mth.sin(state.ageInTicks * 0.05f) * 0.035f;
        }
    }
}
