/*
 * Poses a boss model each frame. `pose` resets every part, builds a name-to-part lookup, turns the
 * attack progress into a sine bump, and then dispatches on the state's id to one boss routine.
 * Each routine layers the small helpers on top of the reset pose: hover, look, gait, sway and the
 * add/set rotation setters. Every helper null-checks the looked-up part, so a routine can name
 * parts a given model does not have. Call order inside a routine matters, because `setX`
 * overwrites pitch while the other helpers only add to it.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Imperative per-boss model posing. Driven by the resolved {@link RemodelState} (walk position/speed, attack swing,
 * age, and the look angles in DEGREES). Every part is reset to its default pose before the boss-specific pose is
 * applied.
 */
public final class NetherBossPose {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private NetherBossPose() {
    }

    public static void pose(ModelPart root, RemodelState s) {
        // The helpers mostly use `+=`, so this reset is what keeps offsets from piling up across
        // frames. Without it, each call would add to the previous frame's pose.
        root.getAllParts().forEach(ModelPart::resetPose);
        java.util.function.Function<String, ModelPart> p = root.createPartLookup();
        // Clamps the attack progress to 0..1 and maps it through sin(π·x). That gives 0 at both
        // ends and a peak of 1 halfway; for example, progress 0.25 gives sin(π/4) ≈ 0.707.
        float swing = Mth.sin(Mth.clamp(s.swing, 0f, 1f) * (float) Math.PI);
        // A null id becomes the empty string, which lands in the default branch instead of
        // throwing.
        switch (s.id == null ? "" : s.id) {
            case "maskmaw_leviathan" -> maskmawLeviathan(p, s, swing);
            case "scarfhood_gremlin" -> scarfhoodGremlin(p, s, swing);
            case "soulpike_lancer" -> soulpikeLancer(p, s, swing);
            case "stormmane_revenant" -> stormmaneRevenant(p, s, swing);
            case "galecloak_duelist" -> galecloakDuelist(p, s, swing);
            case "tasselcrown_wraith" -> tasselcrownWraith(p, s, swing);
            case "mantid_sovereign" -> mantidSovereign(p, s, swing);
            case "spinecoil_wyrm" -> spinecoilWyrm(p, s, swing);
            case "antlered_abbot" -> antleredAbbot(p, s, swing);
            case "plumed_banshee" -> plumedBanshee(p, s, swing);
            case "inkveil_drifter" -> inkveilDrifter(p, s, swing);
            case "hundredgrin_mass" -> hundredgrinMass(p, s, swing);
            case "horned_maskreaver" -> hornedMaskreaver(p, s, swing);
            case "prismwing_fae" -> prismwingFae(p, s, swing);
            // An id with no routine leaves every part in its default pose.
            default -> { }
        }
    }

    /**
     * Hovers the body, flaps the two fins in mirrored roll, yaws both tail segments in the same
     * phase, and sways fourteen stalks in a ripple.
     */
    private static void maskmawLeviathan(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        hover(p, s, "body");
        float w = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        // The fins complete 1.6 cycles per second with a 22° amplitude.
        float f = Mth.sin(hz(s.ageInTicks, 1.6f)) * rad(22f);
        // Opposite signs make the two fins open and close together, like a mirror image.
        addZ(p, "fin_l", f); addZ(p, "fin_r", -f);
        addY(p, "tail1", Mth.sin(hz(s.ageInTicks, 0.7f)) * rad(12f));
        addY(p, "tail2", Mth.sin(hz(s.ageInTicks, 0.7f)) * rad(12f));
        sway(p, s, "stalk_0", "stalk_1", "stalk_2", "stalk_3", "stalk_4", "stalk_5", "stalk_6", "stalk_7", "stalk_8", "stalk_9", "stalk_10", "stalk_11", "stalk_12", "stalk_13");
    }

    private static void scarfhoodGremlin(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        // The scarf and hood tails share one 0.7-cycle-per-second, 12° yaw, so they move in step.
        addY(p, "scarf_tail", Mth.sin(hz(s.ageInTicks, 0.7f)) * rad(12f));
        addY(p, "hood_tail", Mth.sin(hz(s.ageInTicks, 0.7f)) * rad(12f));
        // The body rolls with the walk; the roll is up to 4° at full walk speed and zero when
        // standing still.
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        // While attacking, both arms' pitch is replaced rather than added to, which discards the
        // gait swing. At swing 1 (mid-attack) the arms sit at -15°, and near the start or end of
        // the attack they approach -70°.
        if (swing > 0) { setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void soulpikeLancer(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void stormmaneRevenant(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void galecloakDuelist(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        float f = Mth.sin(hz(s.ageInTicks, 0.8f)) * rad(10f); addZ(p, "cape", f);
        sway(p, s, "hair_sweep");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void tasselcrownWraith(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        // Floats instead of walking, so only the arms swing with walk motion and no legs are
        // posed.
        hover(p, s, "body");
        look(p, "head", s);
        float w = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        addX(p, "arm_l", -w * 0.6f); addX(p, "arm_r", w * 0.6f);
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void mantidSovereign(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        // Here `gait` drives the legs and the first arm pair. The second arm pair gets the same
        // counter-swing as the first, so both pairs on a side move together.
        gait(p, s, "leg_l", "leg_r", "arm0_l", "arm0_r");
        float w = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        addX(p, "arm1_l", -w * 0.6f); addX(p, "arm1_r", w * 0.6f);
        float f = Mth.sin(hz(s.ageInTicks, 0.8f)) * rad(10f); addZ(p, "cape", f);
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        // The attack pose overrides only the first arm pair; the second pair keeps its walk swing.
        if (swing > 0) { setX(p, "arm0_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm0_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    /**
     * Has no attack pose, so `swing` is unused here. The neck spikes and crown points sway as one
     * rippling chain in the listed order.
     */
    private static void spinecoilWyrm(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        sway(p, s, "neckspike0l", "neckspike0r", "neckspike1l", "neckspike1r", "neckspike2l", "neckspike2r", "crown0", "crown1", "crown2", "crown3", "crown4", "crown5", "crown6", "crown7", "crown8", "crown9");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
    }

    private static void antleredAbbot(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        float w = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        addX(p, "arm_l", -w * 0.6f); addX(p, "arm_r", w * 0.6f);
        sway(p, s, "antler_l", "antler_r");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void plumedBanshee(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        // A hovering body still runs `gait`, so its legs swing whenever walk speed is non-zero.
        hover(p, s, "body");
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        float f = Mth.sin(hz(s.ageInTicks, 1.6f)) * rad(22f);
        addZ(p, "wing_l", f); addZ(p, "wing_r", -f);
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void inkveilDrifter(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        hover(p, s, "body");
        look(p, "head", s);
        // All hair strands and tendrils share one sway chain, so each phase shift continues from
        // the previous entry across both groups.
        sway(p, s, "hair0", "hair1", "hair2", "hair3", "hair4", "hair5", "hair6", "tendril0", "tendril0b", "tendril1", "tendril1b", "tendril2", "tendril2b", "tendril3", "tendril3b", "tendril4", "tendril4b", "tendril5", "tendril5b", "tendril6", "tendril6b", "tendril7", "tendril7b");
    }

    private static void hundredgrinMass(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        // The body bobs ±0.2 units at 0.4 cycles per second, with no lift offset. This differs
        // from `hover`, which also raises the body.
        ModelPart b = p.apply("body"); if (b != null) b.y += Mth.sin(hz(s.ageInTicks, 0.4f)) * 0.2f;
    }

    private static void hornedMaskreaver(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        sway(p, s, "horn_l", "horn_tip_l", "horn_r", "horn_tip_r");
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.5f) * s.walkAnimationSpeed * rad(4f));
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }

    private static void prismwingFae(java.util.function.Function<String, ModelPart> p, RemodelState s, float swing) {
        hover(p, s, "body");
        look(p, "head", s);
        gait(p, s, "leg_l", "leg_r", "arm_l", "arm_r");
        float wf = Mth.sin(hz(s.ageInTicks, 1.6f)) * rad(22f);
        // On each side the upper wing and lower wing roll in opposite directions, so they spread
        // apart and close together.
        addZ(p, "wing_up_l", wf); addZ(p, "wing_lo_l", -wf);
        addZ(p, "wing_up_r", wf); addZ(p, "wing_lo_r", -wf);
        if (swing > 0) { setX(p, "arm_l", Mth.lerp(swing, rad(-70f), rad(-15f))); setX(p, "arm_r", Mth.lerp(swing, rad(-70f), rad(-15f))); }
    }


    /** Lifts a body part and bobs it slowly up and down. */
    private static void hover(java.util.function.Function<String, ModelPart> p, RemodelState s, String body) {
        // Subtracting from y raises the part in model space. The body therefore sits between 0.35
        // and 0.65 units above its default, completing one bob every two seconds.
        ModelPart bd = p.apply(body); if (bd != null) bd.y -= 0.5f + Mth.sin(hz(s.ageInTicks, 0.5f)) * 0.15f;
    }

    /**
     * Adds the look angles to the head's rotation rather than replacing it; a missing head leaves
     * the pose untouched.
     */
    private static void look(java.util.function.Function<String, ModelPart> p, String head, RemodelState s) {
        ModelPart h = p.apply(head); if (h == null) return;
        // The state carries look angles in degrees, so they are converted to the radians
        // `ModelPart` rotations use. For example, 90° becomes π/2 ≈ 1.571.
        h.xRot += s.xRot * ((float) Math.PI / 180f);
        h.yRot += s.yRot * ((float) Math.PI / 180f);
    }

    /**
     * Turns a tick count into a phase in radians for f cycles per second, at 20 ticks per second.
     * For example, t=10 and f=1 give 10·2π/20 = π, which is half a cycle.
     */
    private static float hz(float t, float f) { return t * f * (2f * (float) Math.PI) / 20f; }
    private static float rad(float deg) { return deg * ((float) Math.PI / 180f); }
    /**
     * The add helpers skip a missing part instead of failing, so one routine can serve models that
     * lack some of its named parts.
     */
    private static void addX(java.util.function.Function<String, ModelPart> p, String n, float v) { ModelPart b = p.apply(n); if (b != null) b.xRot += v; }
    private static void addY(java.util.function.Function<String, ModelPart> p, String n, float v) { ModelPart b = p.apply(n); if (b != null) b.yRot += v; }
    private static void addZ(java.util.function.Function<String, ModelPart> p, String n, float v) { ModelPart b = p.apply(n); if (b != null) b.zRot += v; }
    /**
     * Unlike the add helpers, this replaces pitch outright. Any walk offset already applied to
     * that part is lost, which is why callers use it last.
     */
    private static void setX(java.util.function.Function<String, ModelPart> p, String n, float v) { ModelPart b = p.apply(n); if (b != null) b.xRot = v; }

    /** Alternating classic gait: one leg swings forward as its opposite arm swings back. */
    private static void gait(java.util.function.Function<String, ModelPart> p, RemodelState s, String legA, String legB, String armA, String armB) {
        // The swing scales with walk speed, so w is 0 when standing still. At walk position 0 and
        // full speed 1, cos gives 1, so w = 1.4: the legs go ±1.4 rad and the arms ∓0.84 rad in
        // the opposite direction.
        float w = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        addX(p, legA, w); addX(p, legB, -w);
        addX(p, armA, -w * 0.6f); addX(p, armB, w * 0.6f);
    }

    /** Gentle yaw sway, each successive part phase-shifted from the previous one. */
    private static void sway(java.util.function.Function<String, ModelPart> p, RemodelState s, String... parts) { for (int i = 0; i < parts.length; i++) addY(p, parts[i], Mth.sin(hz(s.ageInTicks, 0.55f) + i * 0.7f) * rad(8f)); }
}
