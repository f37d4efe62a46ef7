/*
 * Poses the parts of custom mob models and humanoid variants from the animation values carried in
 * a RemodelState. creature first resets every part and makes it visible, then hides a
 * comma-separated list of parts, then passes a name-to-part lookup to one routine chosen by the
 * state's id. Most routines add sine or cosine offsets of age or walk position to part rotations
 * through small helpers that skip names the model lacks. human does no reset; it edits a
 * HumanoidModel in place, shrinking it for baby citizens and overriding arm angles for two ids.
 */
package dev.anthony.mineversity.client.remodel;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class OverworldPose {
    private OverworldPose() {}

    /**
     * The reset must come first because addX, addY and addZ add to whatever rotation a part
     * already holds, so without it the offsets would build up frame after frame; setting visible
     * back to true undoes the previous frame's hiding.
     */
    public static void creature(ModelPart root, RemodelState s) {
        root.getAllParts().forEach(part -> {
            part.resetPose();
            part.visible = true;
        });
        Function<String, ModelPart> p = root.createPartLookup();
        hide(p, s.hide);
        // Switching on a null String throws NullPointerException, so a null id becomes the empty
        // string, which falls to the default branch.
        String id = s.id == null ? "" : s.id;

        switch (id) {
            case "beaver", "beaver_baby" -> beaver(p, s, "beaver_baby".equals(id));
            case "scorpion" -> scorpion(p, s);
            case "praying_mantis" -> mantis(p, s);
            case "tarantula" -> tarantula(p, s);
            case "baby_spider" -> spider(p, s.walkAnimationPos, s.walkAnimationSpeed);
            case "angry_bee" -> bee(p, s, false);
            case "bee_soldier" -> bee(p, s, true);
            case "bee_larva" -> larva(p, s);
            case "duck", "baby_duck" -> duck(p, s, "baby_duck".equals(id));
            case "river_otter", "baby_river_otter" -> otter(p, s, "baby_river_otter".equals(id));
            case "fabled_rabbit" -> rabbit(p, s);
            case "ladybug" -> ladybug(p, s);
            case "gila_monster" -> gila(p, s);
            case "cherry_shrimp", "cherry_shrimp_baby" -> shrimp(p, s);
            case "glittercrab" -> crab(p, s);
            case "cloud_goat" -> goat(p, s);
            case "giant_clam" -> clam(p, s);
            case "space_dolphin" -> dolphin(p, s);
            case "ent" -> ent(p, s);
            case "thunder_boar" -> boar(p, s);
            case "scarab" -> scarab(p, s);
            // Unknown ids keep the reset pose, with only the hidden parts applied.
            default -> {
            }
        }
    }

    /**
     * Arm angles are assigned here, not added, so they replace whatever pose the model already
     * holds.
     */
    public static void human(HumanoidModel<RemodelHumanState> m, RemodelHumanState s) {
        Function<String, ModelPart> p = m.root().createPartLookup();
        hide(p, s.hide);
        if (s.babyCitizen) babyHuman(m);
        if ("mummy".equals(s.id)) {
            // The mummy's arms rest near -85 and -75 degrees and swing 15 degrees in opposite
            // directions, so the right arm ranges from -100 to -70 degrees and the left from -60
            // to -90 degrees.
            float bob = net.minecraft.util.Mth.sin(s.ageInTicks * 0.12F) * rad(15F);
            m.rightArm.xRot = -1.4835F + bob;
            m.leftArm.xRot = -1.309F - bob;
        }
        // A carrying baby enderman gets both arms pitched forward by 0.5 rad and spread slightly
        // outward by a small opposite roll.
        if ("baby_enderman".equals(s.id) && s.carrying) {
            m.rightArm.xRot = -0.5F;
            m.leftArm.xRot = -0.5F;
            m.rightArm.zRot = 0.05F;
            m.leftArm.zRot = -0.05F;
        }
    }

    /**
     * Babies use a faster gait factor, 1.05 against 0.6662, so their legs cycle more often over
     * the same walk distance.
     */
    private static void beaver(Function<String, ModelPart> p, RemodelState s, boolean baby) {
        float speed = baby ? 1.05F : 0.6662F;
        quad(p, s.walkAnimationPos, s.walkAnimationSpeed, 30F, speed);
        ModelPart tail = p.apply("tail");
        if (tail != null && s.working) {
            // slap maps sin from -1..1 to 0..1, so the working tail swings between 0.2618 rad (15
            // degrees) and -20 degrees; at sin = 0 it sits halfway, at about -2.5 degrees.
            float slap = (net.minecraft.util.Mth.sin(s.ageInTicks * 0.7F) + 1F) * 0.5F;
            tail.xRot = net.minecraft.util.Mth.lerp(slap, 0.2618F, -rad(20F));
        }
        ModelPart head = p.apply("head");
        if (head != null) {
            look(head, s);
            // The working nod is added after look, so it rides on top of the head's look
            // direction.
            if (s.working) head.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 1.4F) * rad(8F);
        }
    }

    /**
     * Reuses the spider leg cycle, then waves each tail segment with a phase offset of i radians
     * so the motion travels down the tail.
     */
    private static void scorpion(Function<String, ModelPart> p, RemodelState s) {
        spider(p, s.walkAnimationPos, s.walkAnimationSpeed);
        String[] tail = {"tail0", "tail1", "tail2", "tail3"};
        for (int i = 0; i < tail.length; i++) {
            ModelPart t = p.apply(tail[i]);
            if (t == null) continue;
            t.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.15F + i) * rad(4F);
            if (s.swing > 0F) {
                // The curl is staggered by segment: at swing 0.5, swing*4 is 2, so segments 0 and
                // 1 get phase 1 (a full -25 degrees) and segments 2 and 3 get 0; at swing 1 every
                // segment is fully curled.
                float phase = net.minecraft.util.Mth.clamp(s.swing * 4F - i, 0F, 1F);
                t.xRot += -rad(25F) * phase;
            }
        }
        // The claws turn in mirrored directions, with a constant idle sway plus up to 15 degrees
        // more at full swing.
        float pinch = net.minecraft.util.Mth.sin(s.ageInTicks * 0.25F) * rad(8F) + s.swing * rad(15F);
        addY(p, "claw_arm_right", -pinch);
        addY(p, "claw_arm_left", pinch);
    }

    private static void mantis(Function<String, ModelPart> p, RemodelState s) {
        ModelPart body = p.apply("body");
        if (body != null) body.y += net.minecraft.util.Mth.sin(s.ageInTicks * 0.12F) * 0.3F;
        ModelPart head = p.apply("head");
        if (head != null) look(head, s);
        // swing drives the strike: at 0 the forelegs hold the rest angle, at 1 they reach -20
        // degrees; setX replaces rather than adds.
        float grab = s.swing;
        float rest = -1.9199F; // rad(-110), the raised-arms rest pose.
        setX(p, "raptor_fore_right", net.minecraft.util.Mth.lerp(grab, rest, -rad(20F)));
        setX(p, "raptor_fore_left", net.minecraft.util.Mth.lerp(grab, rest, -rad(20F)));
        // Diagonal leg pairs get opposite roll so the legs alternate as the mantis walks.
        float walk = net.minecraft.util.Mth.cos(s.walkAnimationPos * 0.7F) * s.walkAnimationSpeed * rad(12F);
        addZ(p, "leg_right0", walk);
        addZ(p, "leg_left1", -walk);
        addZ(p, "leg_right1", -walk);
        addZ(p, "leg_left0", walk);
    }

    private static void tarantula(Function<String, ModelPart> p, RemodelState s) {
        spider(p, s.walkAnimationPos, s.walkAnimationSpeed);
        // A web-flagged tarantula has its body pitched 15 degrees on top of the walk cycle.
        if (s.web) addX(p, "body", rad(15F));
    }

    private static void bee(Function<String, ModelPart> p, RemodelState s, boolean armor) {
        // Multiplying age by 2*pi gives one full wing beat per tick of age, with a 40 degree
        // amplitude and the wings mirrored.
        float flap = net.minecraft.util.Mth.sin(s.ageInTicks * (float)(Math.PI * 2)) * rad(40F);
        addZ(p, "wing_right", flap);
        addZ(p, "wing_left", -flap);
        ModelPart body = p.apply("body");
        if (body != null) {
            body.y += net.minecraft.util.Mth.sin(s.ageInTicks * 0.6F) * 0.6F;
            // The armored attack tilt follows sin(swing*pi), which rises to 20 degrees at swing
            // 0.5 and returns to 0 at swing 1.
            if (armor && s.swing > 0F)
                body.xRot += net.minecraft.util.Mth.sin(s.swing * (float) Math.PI) * rad(20F);
            else if (s.fleeing || s.swing > 0F)
                body.xRot += Math.max(s.swing, s.fleeing ? 0.45F : 0F) * rad(25F);
        }
        // The three leg pairs idle with alternating signs, the last at half amplitude.
        float idle = net.minecraft.util.Mth.sin(s.ageInTicks * 0.3F) * 0.12F;
        addX(p, "legs0", idle);
        addX(p, "legs1", -idle);
        addX(p, "legs2", idle * 0.5F);
    }

    private static void larva(Function<String, ModelPart> p, RemodelState s) {
        String[] segs = {"seg0", "seg1", "seg2", "seg3"};
        // Segments are 0.8 rad apart in phase, which makes a wave run along the body.
        for (int i = 0; i < segs.length; i++) {
            ModelPart seg = p.apply(segs[i]);
            if (seg != null) seg.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.5F + i * 0.8F) * rad(10F);
        }
        ModelPart head = p.apply("head");
        if (head != null) {
            head.yRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.7F) * rad(12F);
            head.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.5F) * rad(6F);
        }
    }

    private static void duck(Function<String, ModelPart> p, RemodelState s, boolean baby) {
        float speed = baby ? 1.15F : 0.6662F;
        // One waddle value drives legs in opposite directions and a small 5 degree body roll.
        float waddle = net.minecraft.util.Mth.cos(s.walkAnimationPos * speed) * s.walkAnimationSpeed;
        addX(p, "leg_right", waddle * rad(35F));
        addX(p, "leg_left", -waddle * rad(35F));
        addZ(p, "body", waddle * rad(5F));
        ModelPart head = p.apply("head");
        if (head != null) {
            look(head, s);
            if (s.isInWater) head.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.45F) * rad(18F);
        }
        // Wings flap only while falling or fleeing; otherwise they keep the reset pose.
        if (s.falling || s.fleeing) {
            float flap = net.minecraft.util.Mth.sin(s.ageInTicks * 1.2F) * rad(40F);
            addZ(p, "wing_right", flap);
            addZ(p, "wing_left", -flap);
        }
    }

    /**
     * Babies cycle at 1.1 against 0.8 for adults; the tail sway runs in both branches below.
     */
    private static void otter(Function<String, ModelPart> p, RemodelState s, boolean baby) {
        float speed = baby ? 1.1F : 0.8F;
        ModelPart tail = p.apply("tail");
        if (tail != null) tail.yRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.28F) * rad(12F);
        // In water the legs are fixed at 1.15 rad and the body pitched by 0.28 rad, and the early
        // return skips the walk cycle.
        if (s.isInWater) {
            setX(p, "leg_front_right", 1.15F);
            setX(p, "leg_front_left", 1.15F);
            setX(p, "leg_back_right", 1.15F);
            setX(p, "leg_back_left", 1.15F);
            addX(p, "body", 0.28F);
            ModelPart head = p.apply("head");
            if (head != null) look(head, s);
            return;
        }
        float front = net.minecraft.util.Mth.cos(s.walkAnimationPos * speed) * s.walkAnimationSpeed * rad(40F);
        // Adding pi makes back the negative of front, so front and back legs always swing in
        // opposite directions.
        float back = net.minecraft.util.Mth.cos(s.walkAnimationPos * speed + (float) Math.PI) * s.walkAnimationSpeed * rad(40F);
        addX(p, "leg_front_right", front);
        addX(p, "leg_front_left", front);
        addX(p, "leg_back_right", back);
        addX(p, "leg_back_left", back);
        ModelPart head = p.apply("head");
        if (head != null) look(head, s);
    }

    private static void rabbit(Function<String, ModelPart> p, RemodelState s) {
        // hop uses sin rather than cos; hind legs swing 40 degrees and front legs swing 20 degrees
        // the other way, with the body pitching along.
        float hop = net.minecraft.util.Mth.sin(s.walkAnimationPos * 0.8F) * s.walkAnimationSpeed;
        addX(p, "hind_right", hop * rad(40F));
        addX(p, "hind_left", hop * rad(40F));
        addX(p, "front_right", -hop * rad(20F));
        addX(p, "front_left", -hop * rad(20F));
        addX(p, "body", hop * rad(15F));
        // The ears drift in mirrored roll from age alone, so they move even while standing still.
        float ear = net.minecraft.util.Mth.sin(s.ageInTicks * 0.18F) * rad(10F);
        addZ(p, "ear_right", ear);
        addZ(p, "ear_left", -ear);
        ModelPart head = p.apply("head");
        if (head != null) look(head, s);
    }

    private static void ladybug(Function<String, ModelPart> p, RemodelState s) {
        // Legs r0, l1 and r2 share one sign and l0, r1 and l2 the other, giving two alternating
        // groups of three.
        float gait = net.minecraft.util.Mth.cos(s.walkAnimationPos * 1.2F) * s.walkAnimationSpeed * rad(20F);
        addY(p, "leg_r0", gait);
        addY(p, "leg_l1", gait);
        addY(p, "leg_r2", gait);
        addY(p, "leg_l0", -gait);
        addY(p, "leg_r1", -gait);
        addY(p, "leg_l2", -gait);
    }

    private static void gila(Function<String, ModelPart> p, RemodelState s) {
        // The tail turns against the body at 1.5 times its amplitude.
        float sway = net.minecraft.util.Mth.sin(s.walkAnimationPos * 0.8F) * s.walkAnimationSpeed * rad(8F);
        addY(p, "body", sway);
        addY(p, "tail", -sway * 1.5F);
        float walk = net.minecraft.util.Mth.cos(s.walkAnimationPos * 0.6662F) * s.walkAnimationSpeed * rad(25F);
        addX(p, "leg_front_right", walk);
        addX(p, "leg_back_left", walk);
        addX(p, "leg_front_left", -walk);
        addX(p, "leg_back_right", -walk);
        ModelPart head = p.apply("head");
        if (head != null) {
            look(head, s);
            // A bite pitches the head down by up to 25 degrees and moves it 1.5 units along
            // negative z at full swing.
            if (s.swing > 0F) {
                head.xRot += s.swing * rad(25F);
                head.z -= s.swing * 1.5F;
            }
        }
    }

    private static void shrimp(Function<String, ModelPart> p, RemodelState s) {
        String[] fans = {"seg0", "seg1", "seg2", "seg3"};
        // last ends as the final segment that exists, which gets an extra faster flick on top of
        // its wave.
        ModelPart last = null;
        for (int i = 0; i < fans.length; i++) {
            ModelPart fan = p.apply(fans[i]);
            if (fan == null) continue;
            fan.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.55F + i * 0.7F) * rad(12F);
            last = fan;
        }
        if (last != null) last.xRot += net.minecraft.util.Mth.sin(s.ageInTicks * 0.9F) * rad(8F);
        float feel = net.minecraft.util.Mth.sin(s.ageInTicks * 0.22F) * rad(10F);
        addY(p, "antenna_r", feel);
        addY(p, "antenna_l", -feel);
    }

    private static void crab(Function<String, ModelPart> p, RemodelState s) {
        // Legs alternate signs in the order right0, left1, right2 against left0, right1, left2.
        float scuttle = net.minecraft.util.Mth.cos(s.walkAnimationPos * 1.1F) * s.walkAnimationSpeed * rad(20F);
        addZ(p, "leg_right0", scuttle);
        addZ(p, "leg_left1", -scuttle);
        addZ(p, "leg_right2", scuttle);
        addZ(p, "leg_left0", -scuttle);
        addZ(p, "leg_right1", -scuttle);
        addZ(p, "leg_left2", scuttle);
        if (s.swing > 0F) {
            // Both claws snap together along sin(swing*pi), peaking at 35 degrees at swing 0.5.
            float snap = net.minecraft.util.Mth.sin(s.swing * (float) Math.PI) * rad(35F);
            addX(p, "arm_right", snap);
            addX(p, "arm_left", snap);
        }
    }

    private static void goat(Function<String, ModelPart> p, RemodelState s) {
        quad(p, s.walkAnimationPos, s.walkAnimationSpeed, 30F, 0.6662F);
        ModelPart head = p.apply("head");
        if (head == null) return;
        look(head, s);
        // A goat fleeing at walk speed above 0.45 has its head pitch replaced with a fixed 20
        // degrees, discarding the look angle.
        if (s.fleeing && s.walkAnimationSpeed > 0.45F) head.xRot = rad(20F);
    }

    private static void clam(Function<String, ModelPart> p, RemodelState s) {
        // Only a closed clam sets the lid; an open one keeps the lid's reset pose.
        if (!s.open) setX(p, "lid", 0F);
    }

    private static void dolphin(Function<String, ModelPart> p, RemodelState s) {
        float twist = s.walkAnimationSpeed;
        // The flex amplitude grows with speed: 0.15 rad at rest, 0.6 rad at speed 1; body, tail
        // and fin take 35%, 100% and 50% of it.
        float flex = net.minecraft.util.Mth.sin(s.ageInTicks * 0.3F) * (0.15F + twist * 0.45F);
        addX(p, "body", flex * 0.35F);
        addX(p, "tail", flex);
        addX(p, "tail_fin", flex * 0.5F);
        // Both antennae fold back by 0.6 rad per unit of speed.
        addX(p, "antenna_right", -twist * 0.6F);
        addX(p, "antenna_left", -twist * 0.6F);
        ModelPart head = p.apply("head");
        if (head != null) look(head, s);
    }

    private static void ent(Function<String, ModelPart> p, RemodelState s) {
        float gait = net.minecraft.util.Mth.cos(s.walkAnimationPos * 0.5F) * s.walkAnimationSpeed * rad(25F);
        // During a swing the arms are set to a slam arc up to 110 degrees, which overrides their
        // gait swing; the legs keep walking either way.
        if (s.swing > 0F) {
            float slam = net.minecraft.util.Mth.sin(s.swing * (float) Math.PI) * rad(110F);
            setX(p, "right_arm", slam);
            setX(p, "left_arm", slam);
        } else {
            addX(p, "right_arm", gait);
            addX(p, "left_arm", -gait);
        }
        addX(p, "right_leg", -gait);
        addX(p, "left_leg", gait);
        // The canopy sways slowly from age alone.
        addZ(p, "canopy", net.minecraft.util.Mth.sin(s.ageInTicks * 0.08F) * rad(3F));
    }

    private static void boar(Function<String, ModelPart> p, RemodelState s) {
        // Charging raises the gait factor from 0.6662 to 0.9 so the legs cycle faster.
        float speed = s.charging ? 0.9F : 0.6662F;
        quad(p, s.walkAnimationPos, s.walkAnimationSpeed, 32F, speed);
        ModelPart head = p.apply("head");
        if (head == null) return;
        if (s.charging) {
            float toss = net.minecraft.util.Mth.sin(s.ageInTicks * 0.5F);
            // The head snaps between +30 and -20 degrees on the sign of the sine, not smoothly,
            // and look is skipped while charging.
            head.xRot = toss > 0 ? rad(30F) : -rad(20F);
        } else look(head, s);
    }

    private static void scarab(Function<String, ModelPart> p, RemodelState s) {
        // Any positive deathTime pitches the body by pi, turning it over; the leg skitter still
        // adds on top.
        if (s.deathTime > 0F) setX(p, "body", (float) Math.PI);
        float skitter = net.minecraft.util.Mth.cos(s.walkAnimationPos * 1.4F) * s.walkAnimationSpeed * rad(18F);
        addY(p, "leg_right0", skitter);
        addY(p, "leg_left1", -skitter);
        addY(p, "leg_right2", skitter);
        addY(p, "leg_left0", -skitter);
        addY(p, "leg_right1", -skitter);
        addY(p, "leg_left2", skitter);
        ModelPart body = p.apply("body");
        // The body bobs on the same 1.4 factor as the legs, so bob and legs stay in step.
        if (body != null) body.y += net.minecraft.util.Mth.sin(s.walkAnimationPos * 1.4F) * s.walkAnimationSpeed * 0.4F;
    }

    private static void spider(Function<String, ModelPart> p, float pos, float speed) {
        for (int i = 0; i < 4; i++) {
            // Even-numbered legs use phase 0 and odd ones pi, so neighbouring legs swing against
            // each other; left legs mirror right.
            float phase = (i & 1) == 0 ? 0F : (float) Math.PI;
            // Amplitude is 0.4 rad times speed in roll, with 45% of that as yaw.
            float wave = net.minecraft.util.Mth.cos(pos * 0.6662F + phase) * 0.4F * speed;
            addZ(p, "leg_right" + i, wave);
            addZ(p, "leg_left" + i, -wave);
            addY(p, "leg_right" + i, wave * 0.45F);
            addY(p, "leg_left" + i, -wave * 0.45F);
        }
    }

    /**
     * Front-right and back-left share lag, while front-left and back-right share lead; lag always
     * equals -lead. At pos 0, speed 1 and 30 degrees, lead is 0.5236 and lag is -0.5236.
     */
    private static void quad(Function<String, ModelPart> p, float pos, float speed, float degrees, float gait) {
        float lead = net.minecraft.util.Mth.cos(pos * gait) * speed * rad(degrees);
        float lag = net.minecraft.util.Mth.cos(pos * gait + (float) Math.PI) * speed * rad(degrees);
        addX(p, "leg_front_right", lag);
        addX(p, "leg_front_left", lead);
        addX(p, "leg_back_right", lead);
        addX(p, "leg_back_left", lag);
    }

    private static void babyHuman(HumanoidModel<RemodelHumanState> m) {
        // Halves the gap between the leg pivot and y = 24: a leg at y 12 drops 6 to y 18, which
        // puts the body and head at 12 and the arms at 13.
        float legDrop = (24F - m.rightLeg.y) * 0.5F;
        m.rightLeg.y += legDrop;
        m.leftLeg.y += legDrop;
        scale(m.rightLeg, 0.5F);
        scale(m.leftLeg, 0.5F);
        scale(m.body, 0.5F);
        m.body.y = m.rightLeg.y - 6.0F;
        m.rightArm.y = m.body.y + 1.0F;
        m.leftArm.y = m.rightArm.y;
        scale(m.rightArm, 0.5F);
        scale(m.leftArm, 0.5F);
        scale(m.head, 0.75F);
        m.head.y = m.body.y;
    }

    /**
     * The scale is set outright, not multiplied, so repeated calls do not shrink the part further.
     */
    private static void scale(ModelPart part, float amount) {
        part.xScale = amount;
        part.yScale = amount;
        part.zScale = amount;
    }

    private static void hide(Function<String, ModelPart> p, String names) {
        if (names == null || names.isEmpty()) return;
        // Names are split on commas with no trimming, so a space becomes part of the name; names
        // that find no part are ignored.
        for (String name : names.split(",")) {
            ModelPart part = p.apply(name);
            if (part != null) part.visible = false;
        }
    }

    private static void look(ModelPart head, RemodelState s) {
        // The state's look angles are in degrees and are added to the head, so they combine with
        // any pose already set.
        head.xRot += s.xRot * (float)(Math.PI / 180.0);
        head.yRot += s.yRot * (float)(Math.PI / 180.0);
    }

    /**
     * addX, addY and addZ all add to the current angle and do nothing when the name finds no part.
     */
    private static void addX(Function<String, ModelPart> p, String part, float value) {
        ModelPart m = p.apply(part);
        if (m != null) m.xRot += value;
    }

    private static void addY(Function<String, ModelPart> p, String part, float value) {
        ModelPart m = p.apply(part);
        if (m != null) m.yRot += value;
    }

    private static void addZ(Function<String, ModelPart> p, String part, float value) {
        ModelPart m = p.apply(part);
        if (m != null) m.zRot += value;
    }

    /**
     * Unlike the add helpers, this replaces the pitch, discarding any offset applied earlier.
     */
    private static void setX(Function<String, ModelPart> p, String part, float value) {
        ModelPart m = p.apply(part);
        if (m != null) m.xRot = value;
    }

    private static float rad(float degrees) {
        return degrees * (float)(Math.PI / 180.0);
    }
}
