/*
 * Sets per-frame bone rotations for the four mobs wired in ElementalFourClient, chosen by the
 * render state's id. pose() restores every part to its baked pose, then the per-mob method adds
 * offsets on top: a gait from walk position and speed, a tail sway from entity age, a body roll,
 * and head look from the state's pitch and yaw. During an attack swing the Corsair Drake alone
 * replaces its arm angles with a lunge pose. Parts are fetched by name, and a name missing from a
 * model is skipped.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Per-mob idle/attack animation for the Solmane Lion, Corsair Drake,
 *  Cinderback Stegosaur and Ferrofin: a walk gait, an idle tail sway,
 *  and an attack lunge when {@code state.swing} is in flight. */
public final class ElementalFourPose {

    private ElementalFourPose() {}

    public static void pose(ModelPart root, RemodelState state) {
        // The reset has to come first because every helper below adds to the current rotation;
        // without it the offsets would pile up from frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        Function<String, ModelPart> parts = root.createPartLookup();
        // Swing is clamped to 0..1 and mapped onto half a sine wave: 0 gives 0, 0.25 gives about
        // 0.71, 0.5 gives the peak of 1, and 1 falls back to about 0.
        float lunge = Mth.sin(Mth.clamp(state.swing, 0.0f, 1.0f) * Mth.PI);
        // A null id becomes the empty string so the string switch cannot throw; an unknown id
        // leaves the model in its reset pose.
        switch (state.id == null ? "" : state.id) {
            case "solmane_lion" -> solmaneLion(parts, state, lunge);
            case "corsair_drake" -> corsairDrake(parts, state, lunge);
            case "cinderback_stegosaur" -> cinderbackStegosaur(parts, state, lunge);
            case "ferrofin" -> ferrofin(parts, state, lunge);
            default -> {}
        }
    }

    private static void solmaneLion(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        look(parts, "head", state);
        // Diagonal gait: the left legs share one phase and the right legs the opposite one. At
        // speed 0 the offset is 0; at speed 1 and position 0 the left legs swing 1.4 radians
        // forward and the right legs 1.4 back.
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_fl", gait);
        addX(parts, "leg_fr", -gait);
        addX(parts, "leg_bl", gait);
        addX(parts, "leg_br", -gait);
        // Tail segments sway together.
        addY(parts, "tail", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_end", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_leaf_a", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_leaf_b", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        // Body rolls with the stride.
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5f)
                * state.walkAnimationSpeed * rad(4f));
    }

    private static void corsairDrake(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        look(parts, "head", state);
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_l", gait);
        addX(parts, "leg_r", -gait);
        addX(parts, "arm_l", -gait * 0.6f);
        addX(parts, "arm_r", gait * 0.6f);
        // Tail segments sway together at idle.
        addY(parts, "tail", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_mid", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_tip", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5f)
                * state.walkAnimationSpeed * rad(4f));
        // setX overwrites the gait offset on both arms. Mth.lerp runs from -70 degrees at lunge 0
        // to -15 degrees at lunge 1, so the arms sit near -70 at the start and end of the swing
        // and reach -15 at its peak.
        if (lunge > 0.0f) {
            // On a lunge both arms swing forward.
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-70f), rad(-15f)));
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-70f), rad(-15f)));
        }
    }

    private static void cinderbackStegosaur(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        look(parts, "head", state);
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_fl", gait);
        addX(parts, "leg_fr", -gait);
        addX(parts, "leg_bl", gait);
        addX(parts, "leg_br", -gait);
        // Tail segments sway together.
        addY(parts, "tail", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_mid", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addY(parts, "tail_end", Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f));
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5f)
                * state.walkAnimationSpeed * rad(4f));
    }

    private static void ferrofin(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        look(parts, "head", state);
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        // The tail waves gently; a slow body sway adds a drifting feel.
        float tailWave = Mth.sin(hz(state.ageInTicks, 0.7f)) * rad(12f);
        addY(parts, "tail", tailWave);
        addY(parts, "body", Mth.sin(hz(state.ageInTicks, 1.2f)) * rad(8f));
    }

    /**
     * Adds the state's pitch and yaw, given in degrees, to the head as radians; a model without
     * the named part is left untouched.
     */
    private static void look(Function<String, ModelPart> parts, String name, RemodelState state) {
        ModelPart head = parts.apply(name);
        if (head == null) return;
        head.xRot += state.xRot * (float) (Math.PI / 180.0);
        head.yRot += state.yRot * (float) (Math.PI / 180.0);
    }

    /**
     * Turns age in ticks into a phase in radians for `cycle` oscillations per second at 20 ticks
     * per second; at age 20 and cycle 0.7 the phase is 0.7 × 2π ≈ 4.40.
     */
    private static float hz(float age, float cycle) {
        return age * cycle * (2.0f * (float) Math.PI) / 20.0f;
    }

    private static float rad(float degrees) { return degrees * (float) (Math.PI / 180.0); }

    private static void addX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name); if (part != null) part.xRot += amount;
    }
    private static void addY(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name); if (part != null) part.yRot += amount;
    }
    private static void addZ(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name); if (part != null) part.zRot += amount;
    }
    private static void setX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name); if (part != null) part.xRot = amount;
    }
}
