/*
 * Poses a model's named parts each frame from a RemodelState. pose() first resets every part to
 * its default pose and makes it visible, then hides the comma-listed parts, then dispatches on the
 * creature id to one rig method. Each rig is built from shared helpers: biped and quad leg
 * strides, hover bobbing, look head turning, and spin and hz angles that grow with age. The strike
 * helper turns swing progress into a 0-to-1-to-0 curve. Part edits look parts up by name and skip
 * any lookup that returns null. The add helpers accumulate on the reset pose, while the set and
 * scale helpers overwrite, so later calls in a rig win.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * In-place pose offsets per creature id, applied to a model's parts looked up
 * by name. Missing parts are skipped.
 */
public final class KirbyPose {

    private KirbyPose() {}

    /**
     * Every offset below is applied on top of the part's reset pose, and the add helpers use +=,
     * so without the reset step angles would pile up across repeated calls.
     */
    public static void pose(ModelPart root, RemodelState s) {
        // Visibility is restored here too, so parts hidden on an earlier call, by the hide list or
        // the saucer beam, come back unless this call hides them again.
        root.getAllParts().forEach(part -> { part.resetPose(); part.visible = true; });
        Function<String, ModelPart> p = root.createPartLookup();

        // Hiding runs before the rig, so a rig that sets visible itself, as saucer does for beam,
        // overrides the hide list for that part.
        hide(p, s.hide);

        // A null id maps to the empty string and falls through to default, leaving the model reset
        // with only the hide list applied; an unknown id behaves the same way.
        switch (s.id == null ? "" : s.id) {
            // The id is passed on so elemental can add the extra moon spin for spaze and the petal
            // motion for leavze.
            case "bouldze", "blizz", "stizz", "bubblze", "spaze", "leavze" -> elemental(p, s, s.id);
            case "sleeter" -> sleeter(p, s);
            // raise runs after biped, so while striking its arm angle replaces the stride swing.
            case "frost_walker" -> { biped(p, s, 1f); raise(p, s); }
            case "gale_spindle" -> gale(p, s);
            case "chompriver" -> chompriver(p, s);
            case "prank" -> prank(p, s);
            case "crimson_bulwark" -> bulwark(p, s);
            case "snortwing" -> snortwing(p, s);
            case "haley" -> haley(p, s);
            // chop swings the right arm from -120 degrees to 0 across the strike, replacing the
            // biped swing only while striking.
            case "sword_knight" -> { biped(p, s, 1f); chop(p, "right_arm", s, -120f); }
            case "ufo" -> ufo(p, s);
            case "disc_warden" -> disc(p, s);
            case "alien_saucer" -> saucer(p, s);
            case "sproutcopter" -> sprout(p, s);
            case "pelletbud" -> pellet(p, s);
            case "frostbill" -> frostbill(p, s);
            case "mawhopper" -> maw(p, s);
            case "beamspore" -> beamspore(p, s);
            case "jarling" -> jarling(p, s);
            case "aetherdart" -> aetherdart(p, s);
            case "emberpuff" -> ember(p, s);
            case "charred" -> { biped(p, s, 1f); addX(p, "body", rad(6f)); raise(p, s); }
            // cordstone and titan_cordstone share slam; the titan gets half the leg stride and a
            // -160 degree arm angle.
            case "cordstone" -> slam(p, s, 1f, -150f);
            case "glitch_knight" -> glitch(p, s);
            case "blaze_mote" -> mote(p, s);
            case "heartling" -> heart(p, s);
            case "fusemissile" -> fuse(p, s);
            case "verdant_dive" -> verdant(p, s);
            case "plungepup" -> plunge(p, s);
            case "spikeshade" -> spike(p, s);
            case "propjaw" -> prop(p, s);
            case "snarecube" -> snare(p, s);
            case "knucklebouncer" -> roo(p, s);
            case "tuskling" -> tusk(p, s);
            case "bubblecluster" -> hover(p, s);
            case "phantomfin" -> phantom(p, s);
            case "bellyflopper" -> belly(p, s);
            case "hammerorbit" -> hammer(p, s);
            case "titan_cordstone" -> slam(p, s, 0.5f, -160f);
            default -> { }
        }
    }

    // ------------------------------------------------------------------ rigs

    /** Slow bob, spinning rods (faster while striking) and head look. */
    private static void elemental(Function<String, ModelPart> p, RemodelState s, String id) {
        // A 40 tick bob period, slower than the 30 tick default.
        hover(p, s, 40f);
        float atk = strike(s);
        // While strike is above zero the upper rods turn at 120 degrees per second instead of 40;
        // the lower rods always counter-rotate at 60.
        float spin = spin(s.ageInTicks, 40f * (atk > 0f ? 3f : 1f));
        addY(p, "rods_upper", spin);
        addY(p, "rods_lower", spin(s.ageInTicks, -60f));
        look(p, "head", s);
        if ("spaze".equals(id)) addY(p, "moon", spin(s.ageInTicks, 30f));
        if ("leavze".equals(id)) {
            // Petals go from -35 degrees at rest to -60 at the strike peak; they are set, not
            // added, so the angle is absolute.
            float lunge = Mth.lerp(atk, rad(-35f), rad(-60f));
            for (int i = 0; i < 4; i++) setX(p, "petal_" + i, lunge);
        }
    }

    /** Quadruped leg stride plus a head wobble that quickens with swelling. */
    private static void sleeter(Function<String, ModelPart> p, RemodelState s) {
        // At walkAnimationSpeed 1 and walkAnimationPos 0 the stride is 1.4 rad; diagonal legs move
        // together and the other pair opposite.
        float stride = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed;
        addX(p, "leg_fl", stride); addX(p, "leg_br", stride);
        addX(p, "leg_fr", -stride); addX(p, "leg_bl", -stride);
        look(p, "head", s);
        // Wobble frequency in radians per tick rises with swelling: 0.8 at swelling 0, 3.8 at 0.5;
        // the amplitude stays 3 degrees.
        addZ(p, "head", Mth.sin(s.ageInTicks * (0.8f + s.swelling * 6f)) * rad(3f));
    }

    private static void gale(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        // Fast rotation when walking above 0.15 speed or mid-strike.
        boolean cranking = s.walkAnimationSpeed > 0.15f || strike(s) > 0f;
        addY(p, "spin", spin(s.ageInTicks, cranking ? 900f : 360f));
        // The sine is remapped to 0..1, so the ribbons sweep between -10 and -30 degrees.
        float fly = Mth.lerp(0.5f + 0.5f * Mth.sin(s.ageInTicks * 0.35f), rad(-10f), rad(-30f));
        setX(p, "ribbon_l", fly); setX(p, "ribbon_r", fly);
    }

    private static void chompriver(Function<String, ModelPart> p, RemodelState s) {
        quad(p, s, "flipper_0", "flipper_1", "flipper_2", "flipper_3");
        // Falling sets a fixed -15 degree pitch; otherwise moving above 0.05 speed rocks the body
        // up to 10 degrees with the walk position.
        if (s.falling) setX(p, "body", rad(-15f));
        else if (s.walkAnimationSpeed > 0.05f) addX(p, "body", Mth.sin(s.walkAnimationPos) * rad(10f));
        setX(p, "jaw_lower", Mth.lerp(strike(s), rad(12f), rad(40f)));
        look(p, "head", s);
    }

    private static void prank(Function<String, ModelPart> p, RemodelState s) {
        biped(p, s, 1f);
        float tail = Mth.sin(s.ageInTicks * 0.4f) * rad(10f);
        addZ(p, "tail", tail); addZ(p, "ear_l", tail); addZ(p, "ear_r", -tail);
        // Overrides the biped arm swing during a strike: near -60 degrees at the edges, -130 at
        // the peak.
        if (strike(s) > 0f) setX(p, "right_arm", Mth.lerp(strike(s), rad(-60f), rad(-130f)));
    }

    private static void bulwark(Function<String, ModelPart> p, RemodelState s) {
        biped(p, s, 0.6f);
        // The shield turns only while charging and not striking, so a strike returns it to its
        // reset yaw.
        if (s.charging && strike(s) <= 0f) setY(p, "shield_bone", rad(-30f));
        chop(p, "right_arm", s, -150f);
    }

    private static void snortwing(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        // Six full flaps per second, mirrored on the right wing.
        float flap = Mth.sin(hz(s.ageInTicks, 6f)) * rad(35f);
        setZ(p, "wing_l", flap); setZ(p, "wing_r", -flap);
        // scale sets absolute factors rather than multiplying, so the snout is 1.2 while charging.
        if (s.charging) { scale(p, "snout", 1.2f, 1.2f, 1.2f); addX(p, "body", rad(-10f)); }
    }

    private static void haley(Function<String, ModelPart> p, RemodelState s) {
        addZ(p, "core", spin(s.ageInTicks, 540f));
        // Walk speed is clamped to 0..1, so the tails stretch along z up to 1.4 times.
        float stretch = 1f + Mth.clamp(s.walkAnimationSpeed, 0f, 1f) * 0.4f;
        scale(p, "tail_0", 1f, 1f, stretch); scale(p, "tail_1", 1f, 1f, stretch); scale(p, "tail_2", 1f, 1f, stretch);
    }

    private static void disc(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        look(p, "head", s);
        if (s.charging) addZ(p, "disc_mount", spin(s.ageInTicks, 720f));
        float arm = Mth.lerp(strike(s), rad(-40f), rad(-100f));
        // Both arms go from -40 to -100 degrees at the strike peak; outside a strike they keep
        // their reset angle.
        if (strike(s) > 0f) { setX(p, "left_arm", arm); setX(p, "right_arm", arm); }
    }

    private static void sprout(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addY(p, "rotor", spin(s.ageInTicks, 900f));
        if (strike(s) > 0f) {
            // The sickles fold up to 35 degrees in opposite directions at the strike peak.
            float fold = strike(s) * rad(35f);
            addY(p, "sickle_l", fold); addY(p, "sickle_r", -fold);
        }
    }

    private static void pellet(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addY(p, "rotor", spin(s.ageInTicks, 720f));
        // Shifts the body along +z by up to one unit at the strike peak.
        if (strike(s) > 0f) move(p, "body", 0f, 0f, strike(s));
    }

    private static void frostbill(Function<String, ModelPart> p, RemodelState s) {
        addZ(p, "body", Mth.sin(s.walkAnimationPos * 0.8f) * s.walkAnimationSpeed * rad(8f));
        // The flippers beat three times a second between 12 and 40 degrees.
        float beat = Mth.lerp(0.5f + 0.5f * Mth.sin(hz(s.ageInTicks, 3f)), rad(12f), rad(40f));
        setZ(p, "flipper_l", beat); setZ(p, "flipper_r", -beat);
        look(p, "head", s);
        if (s.charging) addX(p, "head", rad(-10f));
    }

    private static void maw(Function<String, ModelPart> p, RemodelState s) {
        // Legs kick while falling or moving above 0.1 speed, up to 60 degrees with the walk
        // position.
        float push = s.falling || s.walkAnimationSpeed > 0.1f ? rad(-60f) * Mth.sin(s.walkAnimationPos) : 0f;
        addX(p, "left_leg", push); addX(p, "right_leg", push);
        if (s.falling) setX(p, "body", rad(-20f));
        // Charging holds the jaw at least 0.6 of the way open, since lerp(0.6, 8, 45) gives about
        // 30 degrees; a strike above 0.6 opens it further.
        setX(p, "jaw_bone", Mth.lerp(Math.max(strike(s), s.charging ? 0.6f : 0f), rad(8f), rad(45f)));
    }

    private static void beamspore(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        if (s.charging) {
            addY(p, "body", spin(s.ageInTicks, 180f));
            // The sine is shifted to 0..2, so the pulse runs from 1.0 to 1.08 over a 20 tick
            // cycle.
            float pulse = 1f + (Mth.sin(s.ageInTicks * Mth.TWO_PI / 20f) + 1f) * 0.04f;
            scale(p, "body", pulse, pulse, pulse);
        }
    }

    private static void jarling(Function<String, ModelPart> p, RemodelState s) {
        addZ(p, "body", Mth.sin(s.ageInTicks * 0.12f) * rad(4f));
        // At the strike peak the body squashes to 0.92 height and moves one unit along -z.
        if (strike(s) > 0f) { scale(p, "body", 1f, 1f - 0.08f * strike(s), 1f); move(p, "body", 0f, 0f, -strike(s)); }
    }

    private static void aetherdart(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        // Falling dives the body 45 degrees and spreads the wings to 25; otherwise there is a slow
        // bank of up to 20 degrees with the wings at 6.
        if (s.falling) {
            setX(p, "body", rad(-45f));
            setZ(p, "wing_l", rad(25f)); setZ(p, "wing_r", rad(-25f));
        } else {
            float bank = Mth.sin(s.ageInTicks * 0.08f) * rad(20f);
            addZ(p, "body", bank);
            setZ(p, "wing_l", rad(6f)); setZ(p, "wing_r", rad(-6f));
        }
    }

    private static void ember(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        // The scale breathes between 1.0 and 1.06 on a 60 tick cycle.
        float breathe = 1f + (Mth.sin(s.ageInTicks * Mth.TWO_PI / 60f) + 1f) * 0.03f;
        scale(p, "body", breathe, breathe, breathe);
        if (s.walkAnimationSpeed > 0.02f) move(p, "body", 0f, 0f, s.walkAnimationSpeed * 2f);
    }

    /**
     * legScale scales the biped stride; slamAngle is the arm pitch in degrees at the edges of the
     * strike.
     */
    private static void slam(Function<String, ModelPart> p, RemodelState s, float legScale, float slamAngle) {
        biped(p, s, legScale);
        if (s.falling) move(p, "body", 0f, -3f, 0f);
        if (strike(s) > 0f) {
            // The arms move from slamAngle to 0 as strike peaks; with slamAngle -150 at swing
            // 0.25, strike is about 0.71 and the arms sit near -44 degrees.
            float a = Mth.lerp(strike(s), rad(slamAngle), 0f);
            setX(p, "left_arm", a); setX(p, "right_arm", a);
            scale(p, "body", 1f, 1f - 0.08f * strike(s), 1f); // squash
        }
    }

    private static void glitch(Function<String, ModelPart> p, RemodelState s) {
        biped(p, s, 1f);
        // Worked example: ageInTicks 10 gives int 0 and an offset of +1; ageInTicks 20 gives 1 and
        // an offset of -1.
        float skip = (((int) (s.ageInTicks / 16f)) & 1) == 0 ? 1f : -1f; // flip sides every 16 ticks
        move(p, "head_slip", skip, 0f, 0f);
        move(p, "float_shard", 0f, Mth.sin(s.ageInTicks * 0.2f) * 2f, 0f);
    }

    private static void mote(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addY(p, "coals", spin(s.ageInTicks, 120f));
        // flick runs from 0.9 to 1.15 at 4 Hz; tongue_1 uses 2.05 minus flick, so it runs from
        // 1.15 to 0.9 in opposite phase and the two always sum to 2.05.
        float flick = 0.9f + 0.25f * (0.5f + 0.5f * Mth.sin(hz(s.ageInTicks, 4f)));
        scale(p, "tongue_0", 1f, flick, 1f);
        scale(p, "tongue_1", 1f, 2.05f - flick, 1f);
    }

    private static void heart(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        // The wings flap five times a second between 20 and 60 degrees of yaw.
        float flap = Mth.lerp(0.5f + 0.5f * Mth.sin(hz(s.ageInTicks, 5f)), rad(20f), rad(60f));
        setY(p, "wing_l", flap); setY(p, "wing_r", -flap);
        float sway = Mth.sin(s.ageInTicks * 0.15f) * rad(8f);
        addZ(p, "antenna_l", sway); addZ(p, "antenna_r", -sway);
    }

    private static void fuse(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        float spin = spin(s.ageInTicks, 180f);
        for (int i = 0; i < 4; i++) addZ(p, "fin_" + i, spin);
        // The spark scale varies between 0.6 and 1.3.
        float flare = 0.6f + (Mth.sin(s.ageInTicks * 1.7f) + 1f) * 0.35f;
        scale(p, "spark", flare, flare, flare);
        if (s.charging) move(p, "body", Mth.sin(s.ageInTicks * 1.8f), 0f, 0f); // shiver
    }

    private static void verdant(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        float flap = Mth.sin(hz(s.ageInTicks, 5f)) * rad(30f);
        // Falling sets fixed dive and wing yaws and skips the flap, which uses zRot instead.
        if (s.falling) { setX(p, "body", rad(-50f)); setY(p, "wing_l", rad(25f)); setY(p, "wing_r", rad(-25f)); }
        else { setZ(p, "wing_l", flap); setZ(p, "wing_r", -flap); }
    }

    private static void plunge(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        if (s.falling) setX(p, "body", rad(-40f));
        else addX(p, "body", Mth.sin(s.ageInTicks * 0.25f) * rad(8f));
        // The flippers paddle three times a second between 30 and 60 degrees.
        float paddle = Mth.lerp(0.5f + 0.5f * Mth.sin(hz(s.ageInTicks, 3f)), rad(30f), rad(60f));
        setZ(p, "flipper_l", paddle); setZ(p, "flipper_r", -paddle);
    }

    private static void spike(Function<String, ModelPart> p, RemodelState s) {
        // Above 0.35 walk speed the body rolls about x at 360 degrees per second with the quills
        // raised 15 degrees; at lower speeds the four legs walk instead.
        if (s.walkAnimationSpeed > 0.35f) {
            addX(p, "body", spin(s.ageInTicks, 360f));
            for (int i = 0; i < 3; i++) addX(p, "quills_" + i, rad(15f));
        } else {
            quad(p, s, "leg_0", "leg_1", "leg_2", "leg_3");
        }
    }

    private static void prop(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addZ(p, "propeller", spin(s.ageInTicks, 1080f));
        addY(p, "body", Mth.sin(s.ageInTicks * 0.12f) * rad(6f)); // sway
        setX(p, "jaw", Mth.lerp(strike(s), rad(10f), rad(35f)));
    }

    private static void snare(Function<String, ModelPart> p, RemodelState s) {
        // The idle lid angle wobbles between -6 and -2 degrees.
        float idle = rad(-4f) + Mth.sin(s.ageInTicks * 0.1f) * rad(2f);
        setX(p, "lid", Mth.lerp(strike(s), idle, rad(-45f) * (1f - strike(s)) + idle * (1f - strike(s))));
        if (strike(s) > 0f) {
            // While striking this replaces the lid angle set just above: -45 degrees at the strike
            // edges and 0 at the peak, while the tongue stretches up to 1.6 along z.
            setX(p, "lid", Mth.lerp(strike(s), rad(-45f), 0f));
            scale(p, "tongue", 1f, 1f, 1f + 0.6f * strike(s));
        }
    }

    private static void roo(Function<String, ModelPart> p, RemodelState s) {
        // The legs kick back only on the positive half of the walk sine, clamped to 0..1, up to
        // -40 degrees; the tail counters with 0.6 of that.
        float bounce = s.walkAnimationSpeed > 0.05f
            ? rad(-40f) * Mth.clamp(Mth.sin(s.walkAnimationPos), 0f, 1f) : 0f;
        addX(p, "left_leg", bounce); addX(p, "right_leg", bounce);
        addX(p, "tail", -bounce * 0.6f);
        setX(p, "left_arm", rad(5f)); setX(p, "right_arm", rad(5f));
        if (strike(s) > 0f) {
            // The jabbing arm alternates every 6 ticks: ageInTicks 0 to under 6 picks right_arm,
            // and 6 to under 12 picks left_arm.
            String jab = (((int) (s.ageInTicks / 6f)) & 1) == 0 ? "right_arm" : "left_arm";
            setX(p, jab, Mth.lerp(strike(s), rad(5f), rad(95f)));
        }
        look(p, "head", s);
    }

    private static void tusk(Function<String, ModelPart> p, RemodelState s) {
        quad(p, s, "leg_0", "leg_1", "leg_2", "leg_3");
        look(p, "head", s);
        float rest = Mth.lerp(0.5f + 0.5f * Mth.sin(s.ageInTicks * 0.12f), rad(10f), rad(25f));
        // When striking, the trunk goes from 15 to -60 degrees instead of the resting sway between
        // 10 and 25.
        setX(p, "trunk", strike(s) > 0f ? Mth.lerp(strike(s), rad(15f), rad(-60f)) : rest);
        if (strike(s) > 0f) { float flare = strike(s) * rad(45f); addY(p, "ear_l", flare); addY(p, "ear_r", -flare); }
    }

    private static void phantom(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        float sway = Mth.sin(hz(s.ageInTicks, 2f)) * rad(20f);
        addY(p, "tail_0", sway); addY(p, "tail_1", sway);
    }

    private static void belly(Function<String, ModelPart> p, RemodelState s) {
        quad(p, s, "leg_0", "leg_1", "leg_2", "leg_3");
        // Falling takes precedence; otherwise, above 0.2 walk speed, the body flattens to 0.85
        // height only near the top of each stride, where the sine exceeds 0.85.
        if (s.falling) setX(p, "body", rad(-10f));
        else if (s.walkAnimationSpeed > 0.2f && Mth.sin(s.walkAnimationPos) > 0.85f)
            scale(p, "body", 1.05f, 0.85f, 1.05f);
    }

    private static void hammer(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addY(p, "orbit", spin(s.ageInTicks, 90f));
        look(p, "head", s);
    }

    private static void ufo(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        float yaw = spin(s.ageInTicks, 60f);
        addY(p, "body", yaw);
        ModelPart sensor = p.apply("sensor"); // sensor follows the look, not the hull spin
        // The sensor's yRot loses the same yaw given to body, then gains the look angles converted
        // from degrees, as in look.
        if (sensor != null) { sensor.yRot -= yaw; sensor.xRot += s.xRot * (Mth.PI / 180f); sensor.yRot += s.yRot * (Mth.PI / 180f); }
    }

    private static void saucer(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s);
        addY(p, "hull", spin(s.ageInTicks, 20f));
        ModelPart beam = p.apply("beam");
        // The beam shows only while charging, regardless of the hide list.
        if (beam != null) beam.visible = s.charging;
    }

    // ------------------------------------------------------------- helpers

    private static void biped(Function<String, ModelPart> p, RemodelState s, float legScale) {
        // The right leg and left arm share one sign, and the left leg and right arm the other; a
        // legScale of 0.5 halves the 1.4 rad maximum.
        float swing = Mth.cos(s.walkAnimationPos * 0.6662f) * 1.4f * s.walkAnimationSpeed * legScale;
        addX(p, "right_leg", swing); addX(p, "left_leg", -swing);
        addX(p, "right_arm", -swing); addX(p, "left_arm", swing);
        look(p, "head", s);
    }

    private static void raise(Function<String, ModelPart> p, RemodelState s) {
        if (strike(s) <= 0f) return;
        // Both arms lift to -90 degrees at the strike peak.
        float a = Mth.lerp(strike(s), 0f, rad(-90f));
        setX(p, "right_arm", a); setX(p, "left_arm", a);
    }

    private static void chop(Function<String, ModelPart> p, String arm, RemodelState s, float rest) {
        if (strike(s) <= 0f) return;
        // rest is in degrees and the arm reaches 0 at the strike peak; when strike is 0 this is
        // skipped, so the arm keeps whatever swing it already had.
        setX(p, arm, Mth.lerp(strike(s), rad(rest), 0f));
    }

    private static void quad(Function<String, ModelPart> p, RemodelState s, String... legs) {
        for (int i = 0; i < legs.length; i++) {
            // Odd indices get a half-cycle offset: at pos 0 and speed 1, legs 0 and 2 swing +1.4
            // rad while legs 1 and 3 swing -1.4.
            float swing = Mth.cos(s.walkAnimationPos * 0.6662f + (i % 2 == 0 ? 0f : Mth.PI))
                * 1.4f * s.walkAnimationSpeed;
            addX(p, legs[i], swing);
        }
    }

    /** Bobs the body up and down with the given period in ticks. */
    private static void hover(Function<String, ModelPart> p, RemodelState s, float period) {
        ModelPart body = p.apply("body");
        // The amplitude is one unit: with period 30, ageInTicks 7.5 gives sin(π/2), so body.y
        // rises by 1.
        if (body != null) body.y += Mth.sin(s.ageInTicks * Mth.TWO_PI / period);
    }

    private static void hover(Function<String, ModelPart> p, RemodelState s) {
        hover(p, s, 30f);
    }

    private static float strike(RemodelState s) {
        // Maps swing to a hump: 0 and 1 give the edge value 0 and 0.5 gives 1. Swing is clamped
        // first, so values out of range also give the edge values, and rigs test for strike above
        // 0 to detect an active strike.
        return Mth.sin(Mth.clamp(s.swing, 0f, 1f) * Mth.PI);
    }

    private static float spin(float ageInTicks, float degreesPerSecond) {
        // The angle grows without bound at 20 ticks per second: ageInTicks 40 at 90 degrees per
        // second gives π rad.
        return (ageInTicks / 20f) * rad(degreesPerSecond);
    }

    private static float hz(float ageInTicks, float hertz) {
        // The phase is in radians: ageInTicks 20 at 3 Hz gives 6π, which is three full cycles.
        return ageInTicks * hertz * Mth.TWO_PI / 20f;
    }

    private static void hide(Function<String, ModelPart> p, String hide) {
        if (hide == null || hide.isEmpty()) return;
        // Names are split on commas without trimming, so each entry must match a part name
        // exactly; names that look up to null are skipped.
        for (String name : hide.split(",")) {
            ModelPart part = p.apply(name);
            if (part != null) part.visible = false;
        }
    }

    private static void look(Function<String, ModelPart> p, String part, RemodelState s) {
        ModelPart head = p.apply(part);
        if (head == null) return;
        // The state's xRot and yRot are in degrees; they are converted to radians and added to
        // whatever the part already has.
        head.xRot += s.xRot * (Mth.PI / 180f);
        head.yRot += s.yRot * (Mth.PI / 180f);
    }

    private static void move(Function<String, ModelPart> p, String part, float x, float y, float z) {
        ModelPart m = p.apply(part);
        if (m == null) return;
        m.x += x; m.y += y; m.z += z;
    }

    private static void scale(Function<String, ModelPart> p, String part, float x, float y, float z) {
        ModelPart m = p.apply(part);
        if (m == null) return;
        // Scale is set, not multiplied, so a later scale call on the same part replaces an earlier
        // one.
        m.xScale = x; m.yScale = y; m.zScale = z;
    }

    private static void addX(Function<String, ModelPart> p, String part, float r) {
        ModelPart m = p.apply(part); if (m != null) m.xRot += r;
    }

    private static void addY(Function<String, ModelPart> p, String part, float r) {
        ModelPart m = p.apply(part); if (m != null) m.yRot += r;
    }

    private static void addZ(Function<String, ModelPart> p, String part, float r) {
        ModelPart m = p.apply(part); if (m != null) m.zRot += r;
    }

    private static void setX(Function<String, ModelPart> p, String part, float r) {
        // The set helpers discard any stride or look already added on that axis.
        ModelPart m = p.apply(part); if (m != null) m.xRot = r;
    }

    private static void setY(Function<String, ModelPart> p, String part, float r) {
        ModelPart m = p.apply(part); if (m != null) m.yRot = r;
    }

    private static void setZ(Function<String, ModelPart> p, String part, float r) {
        ModelPart m = p.apply(part); if (m != null) m.zRot = r;
    }

    private static float rad(float degrees) {
        return degrees * (Mth.PI / 180f);
    }
}
