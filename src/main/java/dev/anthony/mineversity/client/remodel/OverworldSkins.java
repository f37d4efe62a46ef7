/*
 * Static helpers that copy one entity's current state into a render state before drawing:
 * textures, a comma-separated list of parts to hide, and pose flags. Each method takes the entity
 * and a caller-owned state object and overwrites only the fields it names, so fields it skips keep
 * whatever the caller set. The methods keep no state between calls; the only shared data is the
 * fixed dolphin colour table. The shrimp mapping reads the state's young flag, so the caller must
 * fill that before calling it.
 */
package dev.anthony.mineversity.client.remodel;

import dev.anthony.mineversity.entity.AdvancedCitizen;
import dev.anthony.mineversity.entity.BabyEnderman;
import dev.anthony.mineversity.entity.Beaver;
import dev.anthony.mineversity.entity.CherryShrimp;
import dev.anthony.mineversity.entity.CitizenSkins;
import dev.anthony.mineversity.entity.CitizenTown;
import dev.anthony.mineversity.entity.Pirate;
import dev.anthony.mineversity.entity.SpaceDolphin;
import dev.anthony.mineversity.entity.Tarantula;
import dev.anthony.mineversity.entity.ThunderBoar;
import dev.anthony.mineversity.item.ShrimpBuckets;
import dev.anthony.mineversity.item.TropicalItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Overworld bridge: reads each entity's state and writes the matching
 * {@link RemodelState} fields (textures, hidden parts and pose flags).
 */
public final class OverworldSkins {

    /**
     * Never instantiated; every member is static.
     */
    private OverworldSkins() {
    }

    /** {@link Beaver}: {@code working} flag. */
    public static void beaver(Beaver b, RemodelState s) {
        s.working = b.working();
    }

    /** {@link CherryShrimp}: bucketed variant -> colour texture (baby swaps base). */
    public static void shrimp(CherryShrimp b, RemodelState s) {
        // The clamp keeps the lookup in range: a negative variant falls back to index 0 and one
        // past the end uses the last colour, so a bad value cannot throw.
        int color = Mth.clamp(b.variant(), 0, ShrimpBuckets.COLORS.length - 1);
        String c = ShrimpBuckets.COLORS[color];
        // Reads the young flag already on the state, so it must be set before this call or the
        // adult base name is used on a stale value.
        String base = s.young ? "cherry_shrimp_baby" : "cherry_shrimp";
        // Red is the default skin with no suffix; any other colour c becomes
        // textures/entity/cherry_shrimp_<c>.png, or cherry_shrimp_baby_<c>.png for the young base.
        s.texture = "red".equals(c) ? "textures/entity/" + base + ".png"
                : "textures/entity/" + base + "_" + c + ".png";
    }

    /** {@link Tarantula}: {@code webPose} -> {@code web}. */
    public static void tarantula(Tarantula tarantula, RemodelState s) {
        s.web = tarantula.webPose();
    }

    /**
     * Index order is the colour id: 0 is light_blue, 4 is lime.
     */
    private static final String[] DOLPHIN = {"light_blue", "pink", "yellow", "purple", "lime"};

    /** {@link SpaceDolphin}: variant colour -> texture + eye overlay. */
    public static void dolphin(SpaceDolphin b, RemodelState s) {
        // Out-of-range ids clamp, so colour 7 uses lime and -1 uses light_blue. Colour 1 gives
        // space_dolphin_pink.png and the overlay space_dolphin_pink_e.png.
        String c = DOLPHIN[Mth.clamp(b.color(), 0, DOLPHIN.length - 1)];
        s.texture = "textures/entity/space_dolphin_" + c + ".png";
        s.eyes = "textures/entity/space_dolphin_" + c + "_e.png";
    }

    /** {@link ThunderBoar}: charging while it has a target and moves fast horizontally. */
    public static void boar(ThunderBoar b, RemodelState s) {
        Vec3 v = b.getDeltaMovement();
        // Compares squared horizontal speed to skip a square root; 0.05 is about 0.224 blocks per
        // tick. Vertical motion is ignored, so falling alone never counts. x 0.2 and z 0.1 give
        // exactly 0.05, which is not greater, so not charging.
        s.charging = b.getTarget() != null && v.x * v.x + v.z * v.z > 0.05;
    }

    /** {@link BabyEnderman}: carried block -> carrying flag. */
    public static void enderman(BabyEnderman b, RemodelHumanState s) {
        s.carrying = b.getCarriedBlock() != null;
    }

    /** {@link Pirate}: leader/variant + flintlock hold. */
    public static void pirate(Pirate p, RemodelHumanState s) {
        // A leader always gets the leader skin. Others split on the lowest bit of the UUID, which
        // stays fixed for the entity and so keeps its look steady across frames.
        if (p.leader()) {
            s.texture = "textures/entity/pirate_leader.png";
            s.hide = "bandana";
        } else if ((p.getUUID().getLeastSignificantBits() & 1L) == 0L) {
            s.texture = "textures/entity/pirate.png";
            s.hide = "tricorn,vest";
        } else {
            s.texture = "textures/entity/pirate_2.png";
            s.hide = "bandana";
        }
        // Tested only when the flintlock item exists; otherwise, or when the main hand holds
        // something else, the arm pose is left as the caller set it.
        if (TropicalItems.FLINTLOCK != null && p.getMainHandItem().is(TropicalItems.FLINTLOCK))
            s.rightArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
    }

    /** {@link AdvancedCitizen}: skin slot or UUID variant + role/duty + baby. */
    public static void citizen(AdvancedCitizen c, RemodelHumanState s) {
        // Looks at or above BASE are explicit skin slots; lower values fall back to the UUID hash.
        // floorMod keeps the index non-negative even for a negative hash, so with 4 variants a
        // hash of -5 gives 3.
        int look = c.look();
        // Bit 0 picks girl/boy, bit 1 picks the alternate skin.
        int idx = look >= CitizenSkins.BASE ? Math.floorMod(CitizenSkins.slot(look), CitizenSkins.VARIANTS)
                : Math.floorMod(c.getUUID().hashCode(), CitizenSkins.VARIANTS);
        boolean girl = (idx & 1) == 1, alt = (idx & 2) != 0;
        String tex;
        String hide;
        // Babies use only the girl bit; role, duty and the alternate bit are ignored.
        if (c.isBabyCitizen()) {
            tex = girl ? "advanced_citizen_child_girl" : "advanced_citizen_child_boy";
            hide = girl ? "hair_long,cap,apron,vest"
                    : "skirt,hair_long,hair_bun,cap,apron,vest";
        } else {
            int role = c.role();
            int duty = c.duty();
            // Check order decides ties: the guard role beats any duty, then farm, golf and mine
            // duties, and the shop role comes last, so a shop citizen on farm duty gets the farmer
            // skin.
            if (role == AdvancedCitizen.ROLE_GUARD) {
                tex = "advanced_citizen_job_enforcer";
                hide = "skirt,hair_long,hair_bun,cap,apron";
            } else if (duty == CitizenTown.DUTY_FARM) {
                tex = "advanced_citizen_job_farmer";
                hide = "skirt,hair_long,hair_bun,vest";
            } else if (duty == CitizenTown.DUTY_GOLF) {
                tex = "advanced_citizen_job_golfer";
                hide = "skirt,hair_long,hair_bun,apron";
            } else if (duty == CitizenTown.DUTY_MINE) {
                tex = "advanced_citizen_job_smith";
                hide = "skirt,hair_long,hair_bun,cap,vest";
            } else if (role == AdvancedCitizen.ROLE_SHOP) {
                tex = "advanced_citizen_job_librarian";
                hide = "skirt,hair_long,cap,apron";
            } else {
                // Plain citizens use both bits: idx 3 is girl_2, idx 0 is boy_1.
                tex = girl ? (alt ? "advanced_citizen_girl_2" : "advanced_citizen_girl_1")
                        : (alt ? "advanced_citizen_boy_2" : "advanced_citizen_boy_1");
                hide = girl ? (alt ? "skirt,hair_long,cap,apron" : "hair_bun,cap,apron,vest")
                        : (alt ? "skirt,hair_long,hair_bun,apron,vest"
                               : "skirt,hair_long,hair_bun,cap,apron,vest");
            }
        }
        s.texture = "textures/entity/" + tex + ".png";
        s.hide = hide;
        // Set apart from the state's young flag, which this method never writes.
        s.babyCitizen = c.isBabyCitizen();
    }
}
