/*
 * Sets per-frame bone transforms for six Elementals, chosen by the render state's id. pose()
 * resets all parts and derives one lunge value from the attack swing. It then calls the matching
 * method, which adds idle motion driven by entity age and stride motion driven by walk position
 * and speed. Some methods also lift the body with hover, scale the lamp or shift the cloud tail,
 * and most overwrite arm pitch during a lunge. A part name that finds nothing is skipped, so a
 * model may leave out any named part.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Per-Elemental idle/attack animation for six Elementals: a constant
 *  signature motion (drift / flap / antenna sway) so the creature feels
 *  alive between swings, and an attack lunge when
 *  {@code RemodelState.swing} is in flight. The pose-switch is on
 *  {@code state.id}. */
public final class ElementalPose {

    private ElementalPose() {}

    public static void pose(ModelPart root, RemodelState state) {
        // The reset has to come first: addX, addY, addZ, move and hover all add to the current
        // values, so skipping it would compound offsets every frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        Function<String, ModelPart> parts = root.createPartLookup();
        // The clamped swing rides half a sine wave: 0 and 1 give about 0, and 0.5 gives the peak
        // of 1.
        float lunge = Mth.sin(Mth.clamp(state.swing, 0.0f, 1.0f) * Mth.PI);
        switch (state.id == null ? "" : state.id) {
            // Rimeshard is not passed the lunge, so its pose ignores the attack swing.
            case "rimeshard" -> rimeshard(parts, state);
            case "lamplurk" -> lamplurk(parts, state, lunge);
            case "stitchsack" -> stitchsack(parts, state, lunge);
            case "voltlop" -> voltlop(parts, state, lunge);
            case "gusthull" -> gusthull(parts, state, lunge);
            case "kilnback" -> kilnback(parts, state, lunge);
            default -> {}
        }
    }

    private static void rimeshard(Function<String, ModelPart> parts, RemodelState state) {
        // Constant slow crystal spin + a gentle hover bob. Side arms
        // micro-rotate inward/outward in alternating phase.
        hover(parts, state);
        // At 24 degrees per second the body makes a full turn every 15 seconds; the angle keeps
        // growing with age and does not wrap.
        addY(parts, "body", spin(state.ageInTicks, 24.0f));
        // Adjacent arms get opposite signs, so they alternate within ±6 degrees at 0.6 cycles per
        // second.
        float armAlive = Mth.sin(hz(state.ageInTicks, 0.6f)) * rad(6f);
        addZ(parts, "arm_0", armAlive);
        addZ(parts, "arm_1", -armAlive);
        addZ(parts, "arm_2", armAlive);
        addZ(parts, "arm_3", -armAlive);
        addZ(parts, "arm_4", armAlive);
    }

    private static void lamplurk(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        hover(parts, state);
        look(parts, "head", state);
        // Tail tip and curl bob; lamp gently pulses; arms swing with
        // the walk.
        addZ(parts, "tail_tip", Mth.sin(hz(state.ageInTicks, 0.4f)) * rad(12f));
        addX(parts, "curl", Mth.sin(hz(state.ageInTicks, 0.3f)) * rad(8f));
        // The lamp scale stays between 1.0 and 1.08: a sine of -1 gives 1.0 and a sine of +1 gives
        // 1 + 2 × 0.04.
        float lampScale = 1.0f + (Mth.sin(hz(state.ageInTicks, 0.8f)) + 1.0f) * 0.04f;
        scale(parts, "lamp", lampScale, lampScale, lampScale);
        float flap = Mth.cos(state.walkAnimationPos * 0.4f) * state.walkAnimationSpeed * rad(18f);
        addX(parts, "arm_r", flap);
        addX(parts, "arm_l", -flap);
        // During a lunge both arms are set outright, moving from -40 degrees at lunge 0 toward -90
        // at the peak.
        if (lunge > 0.0f) {
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-40f), rad(-90f)));
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-40f), rad(-90f)));
        }
    }

    private static void stitchsack(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        // Arms swing with the stride; ears bob independently of it.
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "arm_r", gait * 0.6f);
        addX(parts, "arm_l", -gait * 0.6f);
        // The body roll uses the raw walk position, so it rocks faster than the gait, which scales
        // the position by 0.6662.
        addZ(parts, "body", Mth.sin(state.walkAnimationPos) * state.walkAnimationSpeed * rad(6f));
        addZ(parts, "ear_l", Mth.sin(hz(state.ageInTicks, 1.2f)) * rad(8f));
        addZ(parts, "ear_r", -Mth.sin(hz(state.ageInTicks, 1.2f)) * rad(8f));
        look(parts, "head", state);
        if (lunge > 0.0f) {
            // The "punch" reads as both arms shooting forward.
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-80f), rad(-20f)));
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-80f), rad(-20f)));
        }
    }

    private static void voltlop(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        // Bipedal stride on the leg-pair.
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_r", gait);
        addX(parts, "leg_l", -gait);
        addX(parts, "arm_r", -gait * 0.7f);
        addX(parts, "arm_l", gait * 0.7f);
        // Antennae jitter constantly so the static silhouette never
        // reads as a still photograph.
        addZ(parts, "antenna_l", Mth.sin(hz(state.ageInTicks, 3.0f)) * rad(14f));
        addZ(parts, "antenna_r", -Mth.sin(hz(state.ageInTicks, 3.0f)) * rad(14f));
        addY(parts, "tail", Mth.sin(hz(state.ageInTicks, 1.5f)) * rad(18f));
        look(parts, "head", state);
        if (lunge > 0.0f) {
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-70f), rad(-15f)));
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-70f), rad(-15f)));
        }
    }

    private static void gusthull(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        // Drift gait — small leg stride + steady opposite-phase
        // wing-flap + cloud tail wisp at the back.
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_r", gait);
        addX(parts, "leg_l", -gait);
        float wingFlap = Mth.sin(hz(state.ageInTicks, 1.4f)) * rad(18f);
        addZ(parts, "wing_l", wingFlap);
        addZ(parts, "wing_r", -wingFlap);
        addX(parts, "arm_r", -gait * 0.4f);
        addX(parts, "arm_l", gait * 0.4f);
        // Cloud tail wisps shift up/down lazily — a softer counter-
        // beat to the wing flap.
        move(parts, "tail_cloud", 0.0f,
                Mth.sin(hz(state.ageInTicks, 0.7f)) * 0.4f, 0.0f);
        look(parts, "head", state);
        if (lunge > 0.0f) {
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-50f), rad(-10f)));
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-50f), rad(-10f)));
        }
    }

    private static void kilnback(Function<String, ModelPart> parts,
            RemodelState state, float lunge) {
        // Heavy stride with a slow body roll.
        float gait = Mth.cos(state.walkAnimationPos * 0.6662f) * 1.4f * state.walkAnimationSpeed;
        addX(parts, "leg_r", gait * 0.7f);
        addX(parts, "leg_l", -gait * 0.7f);
        addX(parts, "arm_r", -gait * 0.45f);
        addX(parts, "arm_l", gait * 0.45f);
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5f)
                * state.walkAnimationSpeed * rad(4f));
        if (lunge > 0.0f) {
            // Kilnback's lunge runs from -60 degrees at lunge 0 to level arms at the peak.
            setX(parts, "arm_r", Mth.lerp(lunge, rad(-60f), 0.0f));
            setX(parts, "arm_l", Mth.lerp(lunge, rad(-60f), 0.0f));
        }
    }

    /**
     * Model-space y points downward, so subtracting lifts the body; the lift varies between 0.35
     * and 0.65 units at 0.5 cycles per second.
     */
    private static void hover(Function<String, ModelPart> parts, RemodelState state) {
        ModelPart body = parts.apply("body");
        if (body != null) {
            body.y -= 0.5f + Mth.sin(hz(state.ageInTicks, 0.5f)) * 0.15f;
        }
    }

    /**
     * Adds the state's pitch and yaw, given in degrees, to the named part as radians, and does
     * nothing when the part is missing.
     */
    private static void look(Function<String, ModelPart> parts, String name, RemodelState state) {
        ModelPart head = parts.apply(name);
        if (head == null) return;
        head.xRot += state.xRot * (float) (Math.PI / 180.0);
        head.yRot += state.yRot * (float) (Math.PI / 180.0);
    }

    /** Shared helper: age-driven continuous rotation, in radians. */
    private static float spin(float ageInTicks, float degreesPerSecond) {
        // Age divided by 20 gives seconds at 20 ticks per second, and multiplying by the rate in
        // radians gives the angle.
        return (ageInTicks / 20.0f) * rad(degreesPerSecond);
    }

    /** Shared helper: age-driven oscillation phase in radians at the given frequency. */
    private static float hz(float ageInTicks, float hz) {
        // At age 20 and hz 1.4 the phase is 1.4 × 2π ≈ 8.80 radians.
        return ageInTicks * hz * (2.0f * (float) Math.PI) / 20.0f;
    }

    private static float rad(float degrees) { return degrees * (float) (Math.PI / 180.0); }

    private static void move(Function<String, ModelPart> parts, String name, float dx, float dy, float dz) {
        ModelPart part = parts.apply(name);
        if (part != null) { part.x += dx; part.y += dy; part.z += dz; }
    }

    private static void scale(Function<String, ModelPart> parts, String name, float sx, float sy, float sz) {
        ModelPart part = parts.apply(name);
        // Scale is assigned, not added, so repeated calls within one frame do not compound.
        if (part != null) { part.xScale = sx; part.yScale = sy; part.zScale = sz; }
    }

    private static void addX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) part.xRot += amount;
    }
    private static void addY(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) part.yRot += amount;
    }
    private static void addZ(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) part.zRot += amount;
    }
    private static void setX(Function<String, ModelPart> parts, String name, float amount) {
        ModelPart part = parts.apply(name);
        if (part != null) part.xRot = amount;
    }
}
