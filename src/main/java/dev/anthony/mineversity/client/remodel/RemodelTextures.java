package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.frontier.FrontierFolk;
import dev.anthony.mineversity.frontier.RemodelMobs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/** Picks each entity's texture and eye layer per frame - folk skins, costume forms, boss phases. */
public final class RemodelTextures {

    private RemodelTextures() {}

    /** Skin and eye layer for a folk, with a costume form taking precedence. */
    public static void folk(FrontierFolk f, RemodelHumanState s) {
        // Every field below is written on each call, so nothing left on the state by an earlier
        // call carries into this frame.
        String id = path(f);
        boolean soused = f.sousedLook();
        int variant = f.skinVariant();
        boolean fuseLit = f.fuseLit();
        s.soused = soused;
        s.fuse = fuseLit;
        s.variant = variant;
        s.phase = 0;
        s.flying = !f.onGround();
        s.gunslingerSkin = false;
        // A costume replaces both skin and eye layer, but the soused, fuse and variant flags above
        // are still recorded.
        if (costume(f, s)) return;
        s.texture = "textures/entity/" + skin(id, variant, soused) + ".png";
        s.eyes = eyes(id, variant, soused, fuseLit);
    }

    /** Applies a costumed form's textures; returns false when the folk wears no costume. */
    private static boolean costume(FrontierFolk f, RemodelHumanState s) {
        switch (f.costume()) {
            case 1 -> {
                s.texture = "textures/entity/bandit_captain_lieutenant_a.png";
                s.eyes = "textures/entity/bandit_captain_lieutenant_a_e.png";
            }
            case 2 -> {
                s.texture = "textures/entity/bandit_captain_lieutenant_b.png";
                s.eyes = "textures/entity/bandit_captain_lieutenant_b_e.png";
            }
            case 3 -> {
                s.texture = "textures/entity/bandit_captain_lieutenant_soused.png";
                s.eyes = "textures/entity/bandit_captain_lieutenant_soused_e.png";
            }
            case 4 -> {
                s.texture = "textures/entity/bandit_finest.png";
                s.eyes = null;
                s.gunslingerSkin = true;
            }
            case 5 -> {
                s.texture = "textures/entity/bandit_finest_2.png";
                s.eyes = null;
                s.gunslingerSkin = true;
            }
            default -> { return false; }
        }
        return true;
    }

    /** Plain entities: a single texture, plus an "_e" eye layer when they glow. */
    public static void plain(RemodelState s, net.minecraft.world.entity.LivingEntity e, String id, boolean glows) {
        s.flying = !e.onGround();
        s.texture = "textures/entity/" + id + ".png";
        s.eyes = glows ? "textures/entity/" + id + "_e.png" : null;
        s.soused = false;
        s.fuse = false;
        s.variant = 0;
        s.phase = 0;
    }

    /** Kingpin's phases each carry their own texture and eye layer. */
    public static void kingpin(RemodelMobs.WesternKingpin k, RemodelState s) {
        int phase = k.phase();
        // Phase 0 or below draws the base textures, 1 adds "_p2", and 2 or higher all share "_p3".
        String tag = phase == 1 ? "_p2" : phase >= 2 ? "_p3" : "";
        s.phase = phase;
        s.flying = !k.onGround();
        s.texture = "textures/entity/western_kingpin" + tag + ".png";
        s.eyes = "textures/entity/western_kingpin" + tag + "_e.png";
        s.soused = false;
        s.fuse = false;
        s.variant = 0;
    }

    /** Tumbleweeds draw plainly but carry their own model scale. */
    public static void tumbleweed(RemodelMobs.Tumbleweed w, RemodelState s) {
        plain(s, w, "tumbleweed", false);
        // Set after plain(), which leaves ageScale untouched.
        s.ageScale = w.modelScale();
    }

    /** Which skin a folk draws; the soused look wins over variants. */
    private static String skin(String id, int variant, boolean soused) {
        // Soused applies only to ids starting "bandit_" and beats any variant, e.g.
        // "bandit_captain" becomes "bandit_captain_soused".
        if (soused && id.startsWith("bandit_")) return id + "_soused";
        // Skin numbers run one above the variant: variant 1 draws "prisoner_2", and variant 0
        // draws the base skin.
        if ("prisoner".equals(id) && variant > 0) return "prisoner_" + (variant + 1);
        if ("townsfolk".equals(id)) {
            // Variants 6 and 7 are checked first so they never become "townsfolk_7" or
            // "townsfolk_8".
            if (variant == 6) return "servant_butler";
            if (variant == 7) return "servant_maid";
            if (variant > 0) return "townsfolk_" + (variant + 1);
        }
        // The gunslinger has three skins. Other bandits have only variant 1 ("_2"), and any other
        // variant falls back to the base id.
        if ("bandit_gunslinger".equals(id)) {
            if (variant == 1) return id + "_2";
            if (variant == 2) return id + "_3";
        } else if (variant == 1 && id.startsWith("bandit_")) {
            return id + "_2";
        }
        return id;
    }

    /** The eye layer for this folk's current look, or null when it has none. */
    private static String eyes(String id, int variant, boolean soused, boolean fuseLit) {
        // The captain always has an eye layer. Every variant other than 1 uses the base eyes.
        if ("bandit_captain".equals(id)) {
            if (soused) return "textures/entity/bandit_captain_soused_e.png";
            return variant == 1 ? "textures/entity/bandit_captain_2_e.png" : "textures/entity/bandit_captain_e.png";
        }
        if ("bandit_dynamiter".equals(id)) {
            if (soused) return "textures/entity/bandit_dynamiter_soused_e.png";
            if (!fuseLit) return null;   // eyes dark until the fuse is lit
            return variant == 1 ? "textures/entity/bandit_dynamiter_2_e.png" : "textures/entity/bandit_dynamiter_e.png";
        }
        if (soused && id.startsWith("bandit_")) return "textures/entity/" + id + "_soused_e.png";
        if ("sheriff".equals(id)) return "textures/entity/sheriff_e.png";
        if ("deputy".equals(id)) return "textures/entity/deputy_e.png";
        return null;
    }

    private static String path(LivingEntity e) {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        // An unregistered type gives an empty id, which matches none of the named rules in skin()
        // or eyes().
        return key == null ? "" : key.getPath();
    }
}
