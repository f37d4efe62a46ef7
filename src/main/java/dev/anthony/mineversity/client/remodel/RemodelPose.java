/*
 * Adjusts the parts of a remodeled model before drawing. parts sets visibility from flags and
 * variants, and creature adds spin, flap and walk motion for mobs. Every part is looked up by name
 * through find, and a name missing from a model is skipped, so one routine serves all the kinds.
 * Which rules apply depends on the entity type's registry path.
 */
package dev.anthony.mineversity.client.remodel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Visibility and animation translation for the remodeled mobs and people. */
public final class RemodelPose {

    private RemodelPose() {}

    /**
     * The lit_stick and fuse parts follow the fuse flag, and soused_mug follows the soused flag,
     * for any kind whose model has them.
     */
    public static void parts(ModelPart root, LivingEntityRenderState state) {
        String id = id(state);
        boolean soused = soused(state);
        boolean fuse = fuse(state);
        int variant = variant(state);
        set(root, "lit_stick", fuse);
        set(root, "fuse", fuse);
        set(root, "soused_mug", soused);

        if ("western_kingpin".equals(id)) {
            set(root, "jacket", phase(state) < 2);
        }
        // Variant 3 shows the cap, long hair and skirt together; variants above 3 hide all three.
        if ("prisoner".equals(id)) {
            set(root, "cap", variant == 0 || variant == 3);
            set(root, "hair_long", variant == 1 || variant == 3);
            set(root, "skirt", variant == 2 || variant == 3);
        }
        // Variants 6 and 7 repeat a hat or bun from lower variants, and variant 5 hides every part
        // listed here.
        if ("townsfolk".equals(id)) {
            set(root, "hat_wide", variant == 0);
            set(root, "hat_tall", variant == 1 || variant == 6);
            set(root, "eyeshade", variant == 2);
            set(root, "hair_bun", variant == 3 || variant == 7);
            set(root, "skirt", variant == 4 || variant == 7);
        }
    }

    public static void creature(ModelPart root, RemodelState state) {
        parts(root, state);
        String id = id(state);
        float age = state.ageInTicks;
        if ("western_kingpin".equals(id)) {
            ModelPart barrels = find(root, "minigun_barrels");
            if (barrels != null) {
                // The angle is set rather than added, so the barrels turn with age. At age 20 they
                // sit at 22 radians in phase 2 or later, and at 9 radians before it.
                barrels.zRot = age * (state.phase >= 2 ? 1.1F : 0.45F);
            }
        }
        if ("tumbleweed".equals(id)) {
            ModelPart body = find(root, "body");
            if (body != null) {
                body.yRot = age * 0.35F;
                body.xRot = age * 0.2F;
            }
        }
        if ("megalodon".equals(id)) {
            ModelPart tail = find(root, "tail");
            if (tail != null) {
                // Added to the angle already on the part, so the wave rides on the model's own
                // pose.
                tail.yRot += Mth.sin(age * 0.18F) * 0.35F;
            }
            ModelPart jaw = find(root, "jaw");
            if (jaw != null) {
                jaw.xRot += Mth.sin(age * 0.12F) * 0.04F;
            }
        }
        // Spirits flap even when the flying flag is false, because any id ending in _spirit counts
        // as flying.
        flap(root, id, age, state.flying || id.endsWith("_spirit"));
        walk(root, id, state.walkAnimationPos, state.walkAnimationSpeed, age);
    }

    private static void flap(ModelPart root, String id, float age, boolean flying) {
        String[] names = {"wing_l", "wing_r", "left_wing", "right_wing"};
        float wave = Mth.sin(age * 0.55F) * 0.75F;
        for (String name : names) {
            ModelPart wing = find(root, name);
            if (wing == null) {
                continue;
            }
            float rest = wing.zRot;
            // Left wings take +wave and right wings take -wave, so each pair beats as a mirror
            // image.
            boolean left = "wing_l".equals(name) || "left_wing".equals(name);
            if (flying) {
                wing.zRot = rest + (left ? wave : -wave);
            } else if ("pegasus".equals(id) || "vulture".equals(id) || "pteranodon".equals(id)) {
                // Grounded pegasus, vulture and pteranodon fold their wings to 15% of the current
                // angle; other grounded kinds keep the angle as it is.
                wing.zRot = rest * 0.15F;
            }
        }
    }

    private static void walk(ModelPart root, String id, float walk, float speed, float age) {
        if ("tumbleweed".equals(id) || "western_kingpin".equals(id)) {
            return;
        }
        // Leg swing comes from walk position and speed. A mob standing still has speed 0 and
        // therefore no swing.
        float swing = Mth.cos(walk * 0.6662F) * 1.4F * speed;
        boolean biped = add(root, "leg_l", swing);
        add(root, "leg_r", -swing);
        add(root, "arm_l", -swing * 0.5F);
        add(root, "arm_r", swing * 0.5F);
        // With no leg_l part, the quadruped names are tried instead, moving front-left with
        // back-right and front-right with back-left.
        if (!biped) {
            add(root, "leg_fl", swing);
            add(root, "leg_br", swing);
            add(root, "leg_fr", -swing);
            add(root, "leg_bl", -swing);
        }
        // The megalodon's tail was already waved in creature, so it gets no second wag here.
        if (!"megalodon".equals(id)) {
            ModelPart tail = find(root, "tail");
            if (tail != null) {
                tail.yRot += Mth.sin(age * 0.15F) * 0.08F;
            }
        }
    }

    private static boolean add(ModelPart root, String name, float swing) {
        ModelPart part = find(root, name);
        if (part == null) {
            return false;
        }
        part.xRot += swing;
        return true;
    }

    private static void set(ModelPart root, String name, boolean visible) {
        ModelPart part = find(root, name);
        if (part != null) {
            part.visible = visible;
        }
    }

    /**
     * The search stops at the first match. It checks direct children of root, then children of
     * each listed top part in order, then, under body only, one more level through the listed
     * middle parts. Nothing deeper than three levels is found.
     */
    private static ModelPart find(ModelPart root, String name) {
        ModelPart hit = child(root, name);
        if (hit != null) {
            return hit;
        }
        String[] tops = {"body", "head", "right_arm", "left_arm", "minigun", "lit_stick", "neck", "tail"};
        for (String top : tops) {
            ModelPart parent = child(root, top);
            if (parent == null) {
                continue;
            }
            hit = child(parent, name);
            if (hit != null) {
                return hit;
            }
            if ("body".equals(top)) {
                for (String mid : new String[] {"head", "minigun", "right_arm", "left_arm", "lit_stick", "neck"}) {
                    ModelPart inner = child(parent, mid);
                    if (inner != null) {
                        hit = child(inner, name);
                        if (hit != null) {
                            return hit;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static ModelPart child(ModelPart part, String name) {
        // hasChild is checked first because getChild throws for an unknown name.
        return part.hasChild(name) ? part.getChild(name) : null;
    }

    private static String id(EntityRenderState state) {
        if (state.entityType == null) {
            return "";
        }
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType);
        // Only the path is kept, so types from any namespace that share a path get the same rules.
        // With no type the result is the empty string, which matches none of the named rules.
        return key == null ? "" : key.getPath();
    }

    /**
     * These four readers take the field from either state class and fall back to false or 0 for
     * any other state. For phase, that fallback leaves the kingpin jacket shown.
     */
    private static boolean soused(LivingEntityRenderState state) {
        if (state instanceof RemodelHumanState human) {
            return human.soused;
        }
        if (state instanceof RemodelState mob) {
            return mob.soused;
        }
        return false;
    }

    private static boolean fuse(LivingEntityRenderState state) {
        if (state instanceof RemodelHumanState human) {
            return human.fuse;
        }
        if (state instanceof RemodelState mob) {
            return mob.fuse;
        }
        return false;
    }

    private static int variant(LivingEntityRenderState state) {
        if (state instanceof RemodelHumanState human) {
            return human.variant;
        }
        if (state instanceof RemodelState mob) {
            return mob.variant;
        }
        return 0;
    }

    private static int phase(LivingEntityRenderState state) {
        if (state instanceof RemodelHumanState human) {
            return human.phase;
        }
        if (state instanceof RemodelState mob) {
            return mob.phase;
        }
        return 0;
    }
}
