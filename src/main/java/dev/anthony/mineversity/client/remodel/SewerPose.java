/*
 * Poses the parts of remodelled creature models each frame from a RemodelState. pose resets every
 * part, builds a name lookup and dispatches on state.id to one routine per creature. It hands that
 * routine a shared attack curve and, where needed, a phase-two flag; a null or unlisted id leaves
 * the reset pose. Routines mix time-driven cycles (hz, spin, bob), walk strides (biped or inline
 * cosine legs), head tracking (look) and state flags, applied through small helpers that skip any
 * part name the model lacks. Order matters: add helpers stack on the current angles, while set
 * helpers overwrite them, so a later set wins over an earlier stride.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class SewerPose {
    private SewerPose() {}

    public static void pose(ModelPart root, RemodelState state) {
        // Resetting first is required because the helpers add to the current values; without it
        // the additive rotations and the bob offset would pile up frame after frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        Function<String, ModelPart> parts = root.createPartLookup();
        // Phase 2 or higher counts as the second stage for the creatures that change with it.
        boolean p2 = state.phase >= 2;
        // Turns attack progress into a hump: clamped to 0..1, then sin(π·s). s = 0 and s = 1 give
        // 0, s = 0.5 gives 1, and s = 0.25 gives about 0.71. Routines treat any value above zero
        // as an active attack.
        float swing = Mth.sin(Mth.clamp(state.swing, 0.0F, 1.0F) * (float) Math.PI);
        // A null id becomes the empty string so the string switch cannot throw; it and any
        // unlisted id reach the empty default and keep the reset pose.
        switch (state.id == null ? "" : state.id) {
        case "fly" -> fly(parts, state);
        case "infected_bat" -> bat(parts, state);
        case "slug" -> slug(parts, state);
        case "glurk" -> glurk(parts, state, swing);
        case "metal_guardian" -> guardian(parts, state);
        case "tunnelclaw" -> tunnel(parts, state, swing);
        case "purgatory_beast" -> beast(parts, state, swing);
        case "purgatory_screech" -> screech(parts, state, swing);
        case "cyclone_eye" -> cyclone(parts, state, p2);
        case "cinder_drake" -> drake(parts, state, swing);
        case "prism_roc" -> roc(parts, state, swing);
        case "void_star" -> star(parts, state, p2);
        case "glacier_king" -> glacier(parts, state, swing);
        case "barrel_bruiser" -> bruiser(parts, state, swing, p2);
        case "ringmaster" -> ring(parts, state, swing);
        case "thorn_engine" -> thorn(parts, state, swing, p2);
        case "crown_brute" -> brute(parts, state, swing);
        case "red_magus" -> magus(parts, state, swing);
        case "bee_monarch" -> monarch(parts, state, swing);
        case "bilgemaw" -> bilgemaw(parts, state, swing);
        default -> {
        }
        }
    }

    private static void fly(Function<String, ModelPart> parts, RemodelState state) {
        bob(parts, state, 30.0F);
        // At 20 Hz the wings beat 20 times a second, swinging ±35°.
        float wing = Mth.sin(hz(state.ageInTicks, 20.0F)) * rad(35.0F);
        setZ(parts, "wing_l", wing);
        setZ(parts, "wing_r", -wing);
        // Abdomen and body get the same slow 4° pitch wobble, so they move in step.
        addX(parts, "abdomen", Mth.sin(state.ageInTicks * 0.4F) * rad(4.0F));
        addX(parts, "body", Mth.sin(state.ageInTicks * 0.4F) * rad(4.0F));
    }

    private static void bat(Function<String, ModelPart> parts, RemodelState state) {
        float flap = Mth.sin(hz(state.ageInTicks, 6.0F)) * rad(60.0F);
        setZ(parts, "wing_l", flap);
        setZ(parts, "wing_r", -flap);
        // Tips roll against the wing by 35% of the flap.
        addZ(parts, "wing_tip_l", -flap * 0.35F);
        addZ(parts, "wing_tip_r", flap * 0.35F);
        look(parts, "head", state);
    }

    private static void slug(Function<String, ModelPart> parts, RemodelState state) {
        // Stretch along z runs from 1.0 to 1.08 at full walk speed and stays 1.0 when still,
        // because the clamped speed multiplies the wave.
        float wriggle = 1.0F + (Mth.sin(state.walkAnimationPos) + 1.0F) * 0.04F *
                Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        scale(parts, "body", 1.0F, 1.0F, wriggle);
        bob(parts, state, 40.0F);
        float wave = Mth.sin(state.ageInTicks * 0.15F) * rad(10.0F);
        addZ(parts, "stalk_l", wave);
        addZ(parts, "stalk_r", -wave);
    }

    private static void glurk(Function<String, ModelPart> parts, RemodelState state, float swing) {
        // Arms swing at 40% of the leg stride; the attack block below overwrites both arm pitches.
        biped(parts, state, 0.55F, "arm_r", "arm_l", "leg_r", "leg_l");
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5F) * state.walkAnimationSpeed * rad(6.0F));
        if (state.charging) {
            addX(parts, "head", rad(15.0F));
            float flick = 1.0F + (Mth.sin(state.ageInTicks * 0.2F) + 1.0F) * 0.04F;
            scale(parts, "crest", flick, flick, flick);
        }
        if (swing > 0.0F) {
            // While attacking both arms share one pitch: swing 0.5 gives −55°, swing 1 gives 0°.
            float arm = Mth.lerp(swing, rad(-110.0F), 0.0F);
            setX(parts, "arm_l", arm);
            setX(parts, "arm_r", arm);
        }
    }

    private static void guardian(Function<String, ModelPart> parts, RemodelState state) {
        bob(parts, state, 30.0F);
        float sway = Mth.sin(state.ageInTicks * 0.12F) * rad(8.0F);
        addZ(parts, "pod_l", sway);
        addZ(parts, "pod_r", -sway);
        if (state.charging) {
            // Only while charging, the body tilts by 35% of the view pitch.
            addX(parts, "body", state.xRot * Mth.DEG_TO_RAD * 0.35F);
        }
    }

    private static void tunnel(Function<String, ModelPart> parts, RemodelState state, float swing) {
        // Claws open and close 8 times a second through ±40°.
        float claw = Mth.sin(hz(state.ageInTicks, 8.0F)) * rad(40.0F);
        addZ(parts, "arm_l", claw);
        addZ(parts, "arm_r", -claw);
        look(parts, "head", state);
        // Added after look, so the −20° stacks on the view pitch.
        if (state.falling) {
            addX(parts, "head", rad(-20.0F));
        }
        if (swing > 0.0F) {
            // Shifts body y by up to −4 at peak swing, which is upward in model space, where y
            // grows downward.
            move(parts, "body", 0.0F, -swing * 4.0F, 0.0F);
        }
    }

    private static void beast(Function<String, ModelPart> parts, RemodelState state, float swing) {
        // Diagonal legs pair up: front-left with back-right, front-right with back-left. The pairs
        // move in opposite phase, up to ±30° at full walk speed.
        float stride = Mth.cos(state.walkAnimationPos * 0.6662F) * rad(30.0F) * state.walkAnimationSpeed;
        addX(parts, "leg_fl", stride);
        addX(parts, "leg_br", stride);
        addX(parts, "leg_fr", -stride);
        addX(parts, "leg_bl", -stride);
        look(parts, "head", state);
        if (swing > 0.0F || state.falling) {
            // Falling forces the full −15° body tilt; otherwise the tilt scales with swing.
            addX(parts, "body", rad(-15.0F) * Math.max(swing, state.falling ? 1.0F : 0.0F));
            // Inside this block the jaw opens at least 10.5° (0.35 of 30°) and reaches 30° at peak
            // swing.
            setX(parts, "jaw", rad(30.0F) * Math.max(swing, 0.35F));
        }
    }

    private static void screech(Function<String, ModelPart> parts, RemodelState state, float swing) {
        float flap = Mth.sin(hz(state.ageInTicks, 3.0F)) * rad(40.0F);
        setZ(parts, "wing_l", flap);
        setZ(parts, "wing_r", -flap);
        addX(parts, "rags", Mth.sin(state.ageInTicks * 0.2F) * rad(10.0F));
        look(parts, "head", state);
        if (state.charging || swing > 0.0F) {
            // The 0.5 floor means charging alone opens the jaw to 41.5°; a full swing reaches 55°.
            setX(parts, "jaw", Mth.lerp(Math.max(swing, 0.5F), rad(28.0F), rad(55.0F)));
            // A fast ±6° yaw jitter shakes the head while this block runs.
            addY(parts, "head", Mth.sin(state.ageInTicks * 0.8F) * rad(6.0F));
        }
    }

    private static void cyclone(Function<String, ModelPart> parts, RemodelState state, boolean p2) {
        bob(parts, state, 30.0F);
        // Phase two triples the spike spin (40 to 120 °/s) and doubles the vortex spin (40 to 80
        // °/s).
        addZ(parts, "spikes", spin(state.ageInTicks, p2 ? 120.0F : 40.0F));
        addY(parts, "vortex", spin(state.ageInTicks, p2 ? 80.0F : 40.0F));
        // Unlike the guardian, the whole view pitch is applied to the body every frame.
        addX(parts, "body", state.xRot * Mth.DEG_TO_RAD);
    }

    private static void drake(Function<String, ModelPart> parts, RemodelState state, float swing) {
        // The 1.0 factor lets strides reach about 57° (1 rad) at full speed.
        float stride = Mth.cos(state.walkAnimationPos * 0.6662F) * 1.0F * state.walkAnimationSpeed;
        addX(parts, "leg_fl", stride);
        addX(parts, "leg_br", stride);
        addX(parts, "leg_fr", -stride);
        addX(parts, "leg_bl", -stride);
        float flap = Mth.sin(hz(state.ageInTicks, 1.6F));
        // (flap + 1) / 2 maps the sine from −1..1 onto 0..1, so the wings sweep between 20° and
        // 65° about 1.6 times a second.
        setZ(parts, "wing_l", Mth.lerp((flap + 1.0F) * 0.5F, rad(20.0F), rad(65.0F)));
        setZ(parts, "wing_r", -Mth.lerp((flap + 1.0F) * 0.5F, rad(20.0F), rad(65.0F)));
        look(parts, "head", state);
        if (state.charging) {
            addX(parts, "neck", rad(-10.0F));
            addX(parts, "head", rad(12.0F));
        }
        if (swing > 0.0F) {
            // Overwrites the stride on both front legs: −20° at swing 0.5, 0° at swing 1.
            float leg = Mth.lerp(swing, rad(-40.0F), 0.0F);
            setX(parts, "leg_fl", leg);
            setX(parts, "leg_fr", leg);
        }
    }

    private static void roc(Function<String, ModelPart> parts, RemodelState state, float swing) {
        // Falling holds a fixed dive pose instead of the flap cycle.
        if (state.falling) {
            setX(parts, "body", rad(-45.0F));
            setZ(parts, "wing_l", rad(80.0F));
            setZ(parts, "wing_r", rad(-80.0F));
        } else {
            float flap = Mth.sin(hz(state.ageInTicks, 1.2F));
            float wing = Mth.lerp((flap + 1.0F) * 0.5F, rad(10.0F), rad(55.0F));
            setZ(parts, "wing_l", wing);
            setZ(parts, "wing_r", -wing);
        }
        if (state.charging || swing > 0.0F) {
            scale(parts, "crest", 1.15F, 1.15F, 1.15F);
        }
        look(parts, "head", state);
    }

    private static void star(Function<String, ModelPart> parts, RemodelState state, boolean p2) {
        bob(parts, state, 30.0F);
        addZ(parts, "points", spin(state.ageInTicks, p2 ? 90.0F : 30.0F));
        // The negative speed turns the orbit the other way at 60 °/s.
        addZ(parts, "orbit", spin(state.ageInTicks, -60.0F));
        if (p2) {
            // Only in phase two, the points pulse in scale between 1.0 and 1.1.
            float bloat = 1.0F + (Mth.sin(state.ageInTicks * 0.25F) + 1.0F) * 0.05F;
            scale(parts, "points", bloat, bloat, bloat);
        }
    }

    private static void glacier(Function<String, ModelPart> parts, RemodelState state, float swing) {
        addZ(parts, "body", Mth.sin(state.walkAnimationPos) * state.walkAnimationSpeed * rad(6.0F));
        float flip = Mth.sin(state.ageInTicks * 0.2F) * rad(12.0F);
        addZ(parts, "flipper_l", flip);
        addZ(parts, "flipper_r", -flip);
        look(parts, "head", state);
        if (state.charging) {
            addX(parts, "head", rad(-10.0F));
            // Charging sets the staff to −30°, but an active swing below overwrites it.
            setX(parts, "staff", rad(-30.0F));
        }
        if (swing > 0.0F) {
            setX(parts, "staff", Mth.lerp(swing, rad(-60.0F), 0.0F));
        }
    }

    private static void bruiser(Function<String, ModelPart> parts, RemodelState state, float swing, boolean p2) {
        biped(parts, state, 0.7F, "arm_r", "arm_l", "leg_r", "leg_l");
        // Visibility is assigned every frame, so the flames show exactly when p2 is true.
        ModelPart flames = parts.apply("barrel_flames");
        if (flames != null) {
            flames.visible = p2;
        }
        if (swing > 0.0F) {
            // Arms pass from −40° toward 60°; swing 0.5 gives 10°.
            float arm = Mth.lerp(swing, rad(-40.0F), rad(60.0F));
            setX(parts, "arm_l", arm);
            setX(parts, "arm_r", arm);
            ModelPart barrel = parts.apply("barrel");
            if (barrel != null) {
                // The barrel is hidden while swing is 0.85 or more, near the top of the attack
                // hump.
                barrel.visible = swing < 0.85F;
            }
        }
        look(parts, "head", state);
    }

    private static void ring(Function<String, ModelPart> parts, RemodelState state, float swing) {
        biped(parts, state, 0.8F, "arm_r", "arm_l", "leg_r", "leg_l");
        if (state.charging) {
            // Charging overwrites the left arm's roll with −120°.
            setZ(parts, "arm_l", rad(-120.0F));
            addX(parts, "hat", rad(-20.0F));
        }
        if (swing > 0.0F) {
            setX(parts, "cane", Mth.lerp(swing, rad(-80.0F), rad(20.0F)));
        }
        look(parts, "head", state);
    }

    private static void thorn(Function<String, ModelPart> parts, RemodelState state, float swing, boolean p2) {
        String[] legs = { "leg_l0", "leg_l1", "leg_l2", "leg_r0", "leg_r1", "leg_r2" };
        for (int i = 0; i < legs.length; i++) {
            // Each of the six legs lags the previous by 1.05 rad (about 60°), so the gait ripples
            // down the array.
            float stride = Mth.cos(state.walkAnimationPos * 0.6662F + i * 1.05F) * 0.8F * state.walkAnimationSpeed;
            addX(parts, legs[i], stride);
        }
        look(parts, "head", state);
        if (state.charging) {
            // This adds to the pitch look already applied, so a charging head pitches at twice the
            // view pitch.
            addX(parts, "head", state.xRot * Mth.DEG_TO_RAD);
        }
        if (swing > 0.0F) {
            // The plant pitch runs from −35° toward 10° as swing grows.
            setX(parts, "plant", Mth.lerp(swing, rad(-35.0F), rad(10.0F)));
        }
        // All four petals share one pitch: 28°, or 55° from phase 2.
        float petal = p2 ? rad(55.0F) : rad(28.0F);
        setX(parts, "petal_n", petal);
        setX(parts, "petal_s", petal);
        setX(parts, "petal_w", petal);
        setX(parts, "petal_e", petal);
    }

    private static void brute(Function<String, ModelPart> parts, RemodelState state, float swing) {
        biped(parts, state, 0.45F, "arm_r", "arm_l", "leg_r", "leg_l");
        addZ(parts, "body", Mth.sin(state.walkAnimationPos * 0.5F) * state.walkAnimationSpeed * rad(4.0F));
        if (swing > 0.0F) {
            // Arms share one pitch: −75° at swing 0.5, 0° at swing 1.
            float arm = Mth.lerp(swing, rad(-150.0F), 0.0F);
            setX(parts, "arm_l", arm);
            setX(parts, "arm_r", arm);
        }
    }

    private static void magus(Function<String, ModelPart> parts, RemodelState state, float swing) {
        addZ(parts, "cards", spin(state.ageInTicks, 50.0F));
        look(parts, "head", state);
        if (state.charging) {
            addX(parts, "cape", rad(20.0F));
        }
        if (swing > 0.0F) {
            // The right arm moves from −70° toward −100° as swing grows, and the wand star scales
            // up to 1.4×.
            setX(parts, "arm_r", Mth.lerp(swing, rad(-70.0F), rad(-100.0F)));
            float glow = 1.0F + swing * 0.4F;
            scale(parts, "wand_star", glow, glow, glow);
        }
    }

    private static void monarch(Function<String, ModelPart> parts, RemodelState state, float swing) {
        bob(parts, state, 30.0F);
        float flutter = Mth.sin(hz(state.ageInTicks, 24.0F)) * rad(45.0F);
        setZ(parts, "wing_l", flutter);
        setZ(parts, "wing_r", -flutter);
        // Falling pins the lerp factor at 1, giving 60°; otherwise swing drives it, with 18° at
        // rest.
        setX(parts, "abdomen", Mth.lerp(state.falling ? 1.0F : swing, rad(18.0F), rad(60.0F)));
        look(parts, "head", state);
        if (state.charging) {
            float crown = 1.0F + (Mth.sin(state.ageInTicks * 0.4F) + 1.0F) * 0.08F;
            scale(parts, "crown", crown, crown, crown);
        }
    }

    private static void bilgemaw(Function<String, ModelPart> parts, RemodelState state, float swing) {
        float stride = Mth.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed * rad(25.0F);
        addX(parts, "leg_fl", stride);
        addX(parts, "leg_br", stride);
        addX(parts, "leg_fr", -stride);
        addX(parts, "leg_bl", -stride);
        // The body rolls ±3° on the same cosine as the legs.
        addZ(parts, "body", Mth.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed * rad(3.0F));
        float pipes = Mth.sin(state.ageInTicks * 0.08F) * rad(4.0F);
        addZ(parts, "pipe_l", pipes);
        addZ(parts, "pipe_r", -pipes);
        // Set every frame without a swing guard: −6° at rest, −30° at peak swing.
        setX(parts, "jaw", Mth.lerp(swing, rad(-6.0F), rad(-30.0F)));
        look(parts, "head", state);
    }

    private static void biped(Function<String, ModelPart> parts, RemodelState state, float amp, String rightArm,
            String leftArm, String rightLeg, String leftLeg) {
        // amp scales the stride per creature; with amp 0.55 the leg peak at full speed is 1.4 ×
        // 0.55 = 0.77 rad.
        float swing = Mth.cos(state.walkAnimationPos * 0.6662F) * 1.4F * state.walkAnimationSpeed * amp;
        addX(parts, rightLeg, swing);
        addX(parts, leftLeg, -swing);
        addX(parts, rightArm, -swing * 0.4F);
        addX(parts, leftArm, swing * 0.4F);
        // Also turns the part named head toward the view, so every creature routed through biped
        // tracks it.
        look(parts, "head", state);
    }

    private static void bob(Function<String, ModelPart> parts, RemodelState state, float period) {
        ModelPart body = parts.apply("body");
        if (body != null) {
            // Adds a ±1 unit sine to body y, one cycle per period ticks; a period of 30 is 1.5 s
            // at 20 ticks per second.
            body.y += Mth.sin(state.ageInTicks * 2.0F * (float) Math.PI / period);
        }
    }

    private static void look(Function<String, ModelPart> parts, String head, RemodelState state) {
        ModelPart part = parts.apply(head);
        if (part == null) {
            return;
        }
        // State angles are in degrees and are added, so the head keeps its rest angle plus the
        // view angle.
        part.xRot += state.xRot * Mth.DEG_TO_RAD;
        part.yRot += state.yRot * Mth.DEG_TO_RAD;
    }

    // Rotation in radians after the given ticks at a constant speed in degrees per second.
    private static float spin(float age, float degPerSec) {
        // Example: 40 ticks at 40 °/s is 2 s, giving 80° expressed in radians.
        return age / 20.0F * rad(degPerSec);
    }

    // Phase in radians after the given ticks for a cycle frequency in hertz.
    private static float hz(float age, float hz) {
        // Assumes 20 ticks per second: 20 ticks at 1 Hz gives 2π, one full cycle.
        return age * hz * 2.0F * (float) Math.PI / 20.0F;
    }

    private static void move(Function<String, ModelPart> parts, String id, float dx, float dy, float dz) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            // Offsets add to the position restored by the reset.
            part.x += dx;
            part.y += dy;
            part.z += dz;
        }
    }

    private static void scale(Function<String, ModelPart> parts, String id, float sx, float sy, float sz) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            // Scale is replaced, not multiplied, so the last scale call on a part wins.
            part.xScale = sx;
            part.yScale = sy;
            part.zScale = sz;
        }
    }

    /**
     * Each add or set helper looks the part up by name and does nothing when the lookup yields
     * null. This lets one routine serve models that lack some parts.
     */
    private static void addX(Function<String, ModelPart> parts, String id, float v) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            part.xRot += v;
        }
    }

    private static void addY(Function<String, ModelPart> parts, String id, float v) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            part.yRot += v;
        }
    }

    private static void addZ(Function<String, ModelPart> parts, String id, float v) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            part.zRot += v;
        }
    }

    /**
     * Set helpers discard whatever earlier add calls built, including the rest angle.
     */
    private static void setX(Function<String, ModelPart> parts, String id, float v) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            part.xRot = v;
        }
    }

    private static void setZ(Function<String, ModelPart> parts, String id, float v) {
        ModelPart part = parts.apply(id);
        if (part != null) {
            part.zRot = v;
        }
    }

    private static float rad(float deg) {
        return deg * Mth.DEG_TO_RAD;
    }
}
