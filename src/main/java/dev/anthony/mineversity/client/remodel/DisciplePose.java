/*
 * Applies idle bob, walk swing, head look and a right-arm attack swing to a tree of named parts,
 * called from each disciple model's setupAnim. pose resets every part, then layers changes on top;
 * the helpers skip any part name the tree lacks.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Shared idle / walk / look / melee-swing for the humanoid disciples (Ozmund, Vesper, Ysolde).
 */
public final class DisciplePose {

    private DisciplePose() {}

    public static void pose(ModelPart root, RemodelState state) {
        // Resetting first keeps the += changes below from piling up across frames.
        root.getAllParts().forEach(ModelPart::resetPose);
        Function<String, ModelPart> parts = root.createPartLookup();
        look(parts, "head", state);

        float swing = Mth.clamp(state.swing, 0.0F, 1.0F);
        float bladeDrop = Mth.sin(swing * (float) Math.PI);

        // The three disciple layers build no leg_l, so they get this breathing bob: y moves by up
        // to 0.7 with a period of about 52 ticks (2π / 0.12).
        if (parts.apply("leg_l") == null) {
            ModelPart body = parts.apply("body");
            if (body != null) {
                body.y += Mth.sin(state.ageInTicks * 0.12F) * 0.7F;
                body.xRot += Mth.sin(state.ageInTicks * 0.08F) * rad(2.0F);
            }
        } else {
            float walk = Mth.cos(state.walkAnimationPos * 0.6662F) * 1.4F * state.walkAnimationSpeed;
            addX(parts, "leg_l", walk);
            addX(parts, "leg_r", -walk);
            addX(parts, "arm_l", -walk * 0.5F);
            // While swinging, arm_r is left out here because setX below overwrites its rotation.
            if (bladeDrop <= 0.0F) {
                addX(parts, "arm_r", walk * 0.5F);
            }
        }

        if (bladeDrop > 0.0F) {
            // Lerp from -30 to -95 degrees: swing 0.5 gives bladeDrop 1 and the full -95, while
            // swing 0.25 gives about 0.71 and roughly -76.
            setX(parts, "arm_r", Mth.lerp(bladeDrop, rad(-30.0F), rad(-95.0F)));
        }
    }

    private static void look(Function<String, ModelPart> parts, String name, RemodelState state) {
        ModelPart head = parts.apply(name);
        if (head == null) {
            return;
        }
        head.xRot += state.xRot * (float) (Math.PI / 180.0F);
        head.yRot += state.yRot * (float) (Math.PI / 180.0F);
    }

    private static float rad(float degrees) {
        return degrees * (float) (Math.PI / 180.0F);
    }

    private static void addX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) {
            part.xRot += amount;
        }
    }

    private static void setX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) {
            part.xRot = amount;
        }
    }
}
