/*
 * Registers thirty-two simple particle types under the mod's namespace and stores each in its own
 * static field. It also appends each one to ALL, so callers can loop over every gear particle
 * without naming the fields. Both the fields and ALL are empty until register() runs. Each type
 * passes through add(), which reuses an entry the registry already holds for that id and records
 * the result in the list. The order of the calls in register() is therefore the order of ALL.
 */
package dev.anthony.mineversity.particle;

import dev.anthony.mineversity.Mineversity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Gear particles. Each is a simple particle type.
 */
public final class GearParticles {

    /** Every gear particle type, in registration order. */
    public static final List<SimpleParticleType> ALL = new ArrayList<>();

    /**
     * These fields are null until register() has assigned them.
     */
    public static SimpleParticleType ASHFURNACE_EMBER;
    public static SimpleParticleType ASHFURNACE_RING;
    public static SimpleParticleType WASP_MARK_ORBIT;
    public static SimpleParticleType WASP_MARK_BILLBOARD;
    public static SimpleParticleType MIRAGE_SMEAR;
    public static SimpleParticleType PETALSTORM_PUFF;
    public static SimpleParticleType IRONHOWL_SHOCKWAVE;
    public static SimpleParticleType TWINBET_DICE_SPARK;
    public static SimpleParticleType RIMEFANG_SNOWFLAKE;
    public static SimpleParticleType HAILWARD_SPIKE;
    public static SimpleParticleType TIDEGLASS_RIPPLE;
    public static SimpleParticleType TIDEGLASS_ABSORB;
    public static SimpleParticleType BLOODMEND_HEAL;
    public static SimpleParticleType SCARCLEAVE_KILL;
    public static SimpleParticleType SWAPSCAR_SHATTER;
    public static SimpleParticleType ODDS_SPARK;
    public static SimpleParticleType TENDRIL_PULL;
    public static SimpleParticleType DOSE_DRIP;
    public static SimpleParticleType FEAR_MIST;
    public static SimpleParticleType SUNFLARE;
    public static SimpleParticleType IRON_CAGE;
    public static SimpleParticleType SONIC_CONE;
    public static SimpleParticleType STAR_GLITTER;
    public static SimpleParticleType GUST_TRAIL;
    public static SimpleParticleType PIERCE_X;
    public static SimpleParticleType CLONE_POOF;
    public static SimpleParticleType ZOMBIE_MIST;
    public static SimpleParticleType FORESIGHT_EYE;
    public static SimpleParticleType MIRACLE_GOLD_FLASH;
    public static SimpleParticleType VANISH_SMOKE;
    public static SimpleParticleType OVERKILL_RAMP;
    public static SimpleParticleType DISEASE_MOTE;

    private GearParticles() {}

    /**
     * Moving or inserting a call here changes where that type sits in ALL, so any code that
     * indexes ALL by position depends on this order.
     */
    public static void register() {
        ASHFURNACE_EMBER = add("ashfurnace_ember");
        ASHFURNACE_RING = add("ashfurnace_ring");
        WASP_MARK_ORBIT = add("wasp_mark_orbit");
        WASP_MARK_BILLBOARD = add("wasp_mark_billboard");
        MIRAGE_SMEAR = add("mirage_smear");
        PETALSTORM_PUFF = add("petalstorm_puff");
        IRONHOWL_SHOCKWAVE = add("ironhowl_shockwave");
        TWINBET_DICE_SPARK = add("twinbet_dice_spark");
        RIMEFANG_SNOWFLAKE = add("rimefang_snowflake");
        HAILWARD_SPIKE = add("hailward_spike");
        TIDEGLASS_RIPPLE = add("tideglass_ripple");
        TIDEGLASS_ABSORB = add("tideglass_absorb");
        BLOODMEND_HEAL = add("bloodmend_heal");
        SCARCLEAVE_KILL = add("scarcleave_kill");
        SWAPSCAR_SHATTER = add("swapscar_shatter");
        ODDS_SPARK = add("odds_spark");
        TENDRIL_PULL = add("tendril_pull");
        DOSE_DRIP = add("dose_drip");
        FEAR_MIST = add("fear_mist");
        SUNFLARE = add("sunflare");
        IRON_CAGE = add("iron_cage");
        SONIC_CONE = add("sonic_cone");
        STAR_GLITTER = add("star_glitter");
        GUST_TRAIL = add("gust_trail");
        PIERCE_X = add("pierce_x");
        CLONE_POOF = add("clone_poof");
        ZOMBIE_MIST = add("zombie_mist");
        FORESIGHT_EYE = add("foresight_eye");
        MIRACLE_GOLD_FLASH = add("miracle_gold_flash");
        VANISH_SMOKE = add("vanish_smoke");
        OVERKILL_RAMP = add("overkill_ramp");
        DISEASE_MOTE = add("disease_mote");
    }

    /**
     * The id is built from the given path under the mod's namespace. For example, "sunflare"
     * becomes the mod's sunflare id, and the same string also serves as the particle's resource
     * name.
     */
    private static SimpleParticleType add(String path) {
        Identifier id = Mineversity.id(path);
        SimpleParticleType type;
        if (BuiltInRegistries.PARTICLE_TYPE.containsKey(id)) {
            type = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.getValue(id);
        } else {
            type = Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, FabricParticleTypes.simple());
        }
        // The type is appended whether it was newly registered or found already present. Every
        // call to register() therefore adds all thirty-two types to ALL again.
        ALL.add(type);
        return type;
    }
}
