/*
 * Builds the mod's entity types, registers them in the vanilla entity-type registry, and stores
 * each one in a public static field that the rest of the mod reads. init() runs the whole sequence
 * in a fixed order, and each field is null until init() reaches its assignment. Every type passes
 * through register(), which turns a builder into a type under a namespaced key. The helpers around
 * it also add default attributes and, for some types, a spawn placement. living() reuses any type
 * already registered under the same id, and other registrar classes are called at set points in
 * the sequence, so the position of each call decides which code supplies a shared id.
 */
package dev.anthony.mineversity.entity;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.entity.boss.Element;
import dev.anthony.mineversity.entity.boss.NetherBoss;
import dev.anthony.mineversity.entity.boss.SludgeGlob;
import dev.anthony.mineversity.entity.elemental.Ferrofin;
import dev.anthony.mineversity.entity.elemental.PostDragonElemental;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * All state is in the public static fields. The private constructor rules out instances, and
 * init() with its private helpers assigns each field as it registers the matching type.
 */
public final class ModEntities {
    /**
     * This field, like every field here, holds null until init() reaches its assignment. Code that
     * reads a field before then, or during class loading, gets null rather than a type.
     */
    public static EntityType<ShrinkBolt> SHRINK_BOLT;
    public static EntityType<LaserBolt> LASER_BOLT;
    public static EntityType<BubbleShot> BUBBLE_SHOT;
    public static EntityType<DartShot> DART_SHOT;
    public static EntityType<BulletShot> BULLET_SHOT;
    public static EntityType<WaterShot> WATER_SHOT;
    /**
     * Declared among the projectiles but assigned near the end of init(), after MEGALODON.
     * Registrar classes called earlier in init() still see null here.
     */
    public static EntityType<Pirate> PIRATE;
    public static EntityType<LoveSplash> LOVE_SPLASH;
    public static EntityType<InkShot> INK_SHOT;
    /**
     * Assigned only after GILA_MONSTER, well after the other fields declared around it. It is
     * still null while HostileFamilies, HostileSpecies and ElementalMobs run.
     */
    public static EntityType<Sleeter> SLEETER;
    public static EntityType<WandBolt> WAND_BOLT;
    /**
     * Created with plain register() in the first block of init(). Its default attributes are
     * attached only later, right after ADVANCED_CITIZEN, and the type has no attributes from this
     * class until that line runs.
     */
    public static EntityType<MagicCarpet> MAGIC_CARPET;
    public static EntityType<Surfboard> SURFBOARD;
    public static EntityType<Fly> FLY;
    public static EntityType<Glurk> GLURK;
    public static EntityType<EchoBat> ECHO_BAT;
    public static EntityType<Ent> ENT;
    public static EntityType<AdvancedCitizen> ADVANCED_CITIZEN;
    public static EntityType<PalmBoat> PALM_BOAT;
    public static EntityType<PalmChestBoat> PALM_CHEST_BOAT;
    public static EntityType<Ufo> UFO;
    /**
     * One of four fields, with GLITTERCRAB, LADYBUG and CLOUD_GOAT, that are set only when no type
     * is yet registered under their id. If one exists, init() skips the whole block, so the field
     * stays null and gets no attributes or placement from this class.
     */
    public static EntityType<AlienSaucer> ALIEN_SAUCER;
    public static EntityType<CraftedUfo> CRAFTED_UFO;
    public static EntityType<Glittercrab> GLITTERCRAB;
    public static EntityType<Ladybug> LADYBUG;
    public static EntityType<CloudGoat> CLOUD_GOAT;
    public static EntityType<Slug> SLUG;
    public static EntityType<FabledRabbit> FABLED_RABBIT;
    public static EntityType<ThunderBoar> THUNDER_BOAR;
    public static EntityType<SpaceDolphin> SPACE_DOLPHIN;
    /**
     * GIANT_MOON and the three PLANET_ fields are four separate types built on the same
     * SkyHook::new constructor. A SkyHook entity can tell which body it is only from the
     * EntityType it was created with.
     */
    public static EntityType<SkyHook> GIANT_MOON;
    public static EntityType<SkyHook> PLANET_GAS;
    public static EntityType<SkyHook> PLANET_ICE;
    public static EntityType<SkyHook> PLANET_RUST;
    /**
     * HOVERBOARD, MECH_WALKER and MECH_SKIMMER are filled in by living(). If their id already
     * exists, they hold that existing type and not a new one from this class.
     */
    public static EntityType<Hoverboard> HOVERBOARD;
    public static EntityType<MechWalker> MECH_WALKER;
    public static EntityType<MechSkimmer> MECH_SKIMMER;
    public static EntityType<GiantClam> GIANT_CLAM;
    public static EntityType<Beaver> BEAVER;
    public static EntityType<Bouldze> BOULDZE;
    public static EntityType<BouldzeShot> BOULDZE_SHOT;
    /**
     * The four ElementalBlaze types share one constructor. blaze() gives them separate ids and
     * boxes, and all four get the same ElementalBlaze.createAttributes() set.
     */
    public static EntityType<ElementalBlaze> BLIZZ;
    public static EntityType<ElementalBlaze> STIZZ;
    public static EntityType<ElementalBlaze> BUBBLZE;
    public static EntityType<ElementalBlaze> SPAZE;
    public static EntityType<ElementalShot> ELEMENT_SHOT;
    public static EntityType<PurgatoryBeast> PURGATORY_BEAST;
    public static EntityType<PurgatoryScreech> PURGATORY_SCREECH;
    public static EntityType<LivingBackpackMob> LIVING_BACKPACK;
    public static EntityType<AngryBee> ANGRY_BEE;
    public static EntityType<BeeLarva> BEE_LARVA;
    public static EntityType<BeeSoldier> BEE_SOLDIER;
    public static EntityType<BeeMonarch> BEE_MONARCH;
    public static EntityType<dev.anthony.mineversity.entity.CherryShrimp> CHERRY_SHRIMP;
    public static EntityType<dev.anthony.mineversity.entity.BeeRocket> BEE_ROCKET;
    public static EntityType<dev.anthony.mineversity.entity.GolfBall> GOLF_BALL;
    public static EntityType<GilaMonster> GILA_MONSTER;
    public static EntityType<Tarantula> TARANTULA;
    public static EntityType<TarantulaWeb> TARANTULA_WEB;
    public static EntityType<BabySkeleton> BABY_SKELETON;
    public static EntityType<BabyCreeper> BABY_CREEPER;
    public static EntityType<BabyEnderman> BABY_ENDERMAN;
    public static EntityType<BabySpider> BABY_SPIDER;
    public static EntityType<WaterSlime> WATER_SLIME;
    public static EntityType<LoveSlime> LOVE_SLIME;
    public static EntityType<Dog> DOG;
    public static EntityType<Mummy> MUMMY;
    public static EntityType<Scarab> SCARAB;
    public static EntityType<Werewolf> WEREWOLF;
    public static EntityType<Rat> RAT;
    /**
     * A second type on the Rat class, with the same constructor, size, attributes and spawn
     * predicate as RAT. Code that must tell a dirty rat from a plain one has to compare the
     * entity's type.
     */
    public static EntityType<Rat> RAT_DIRTY;
    public static EntityType<DirtySlime> DIRTY_SLIME;
    public static EntityType<InfectedBat> INFECTED_BAT;
    public static EntityType<Yeti> YETI;
    public static EntityType<Ogre> OGRE;
    public static EntityType<FireOgre> FIRE_OGRE;
    public static EntityType<IceOgre> ICE_OGRE;
    public static EntityType<Scorpion> SCORPION;
    public static EntityType<Demon> DEMON;
    public static EntityType<PrayingMantis> PRAYING_MANTIS;
    public static EntityType<Shark> SHARK;
    public static EntityType<Megalodon> MEGALODON;
    public static EntityType<Whale> WHALE;
    public static EntityType<Antlion> ANTLION;
    public static EntityType<Alien> ALIEN;
    public static EntityType<Duck> DUCK;
    public static EntityType<RiverOtter> RIVER_OTTER;
    public static EntityType<Bass> BASS;
    /**
     * UNICORN and PEGASUS are two types on SparkleHorse, both built by horse() with the same box,
     * eye height, rider point and base horse attributes. Only the id differs.
     */
    public static EntityType<SparkleHorse> UNICORN;
    public static EntityType<SparkleHorse> PEGASUS;
    public static EntityType<Nightmare> NIGHTMARE;
    public static EntityType<HeadlessHorseman> HEADLESS_HORSEMAN;
    public static EntityType<StationOverseer> STATION_OVERSEER;
    /**
     * The five dinosaur types share Dinosaur::new, so the species differ only in the box and in
     * the health, speed and attack values passed to dinosaur().
     */
    public static EntityType<Dinosaur> RAPTOR;
    public static EntityType<Dinosaur> PTERANODON;
    public static EntityType<Dinosaur> STEGOSAURUS;
    public static EntityType<Dinosaur> BRONTOSAURUS;
    public static EntityType<Dinosaur> TYRANNOSAURUS;
    public static EntityType<Broodmother> BROODMOTHER;
    public static EntityType<CoconutSpirit> COCONUT_SPIRIT;
    /**
     * The generic spirit type uses the plain ElementSpirit::new constructor, while the nine typed
     * fields below pass an element serial through spirit(). spirit(int) returns one of those nine
     * and never this generic type.
     */
    public static EntityType<ElementSpirit> ELEMENT_SPIRIT;
    public static EntityType<ElementSpirit> FIRE_SPIRIT;
    public static EntityType<ElementSpirit> WATER_SPIRIT;
    public static EntityType<ElementSpirit> LIGHTNING_SPIRIT;
    public static EntityType<ElementSpirit> LIFE_SPIRIT;
    public static EntityType<ElementSpirit> NATURE_SPIRIT;
    public static EntityType<ElementSpirit> EARTH_SPIRIT;
    public static EntityType<ElementSpirit> LIGHT_SPIRIT;
    public static EntityType<ElementSpirit> DARK_SPIRIT;
    public static EntityType<ElementSpirit> WIND_SPIRIT;
    /**
     * Six types on one class. postDragon() hands each constructor its element, flier flag and id,
     * and builds its attributes from damage, speed and flier only, with no separate health value.
     */
    public static EntityType<PostDragonElemental> RIMESHARD;
    public static EntityType<PostDragonElemental> LAMPLURK;
    public static EntityType<PostDragonElemental> STITCHSACK;
    public static EntityType<PostDragonElemental> VOLTLOP;
    public static EntityType<PostDragonElemental> GUSTHULL;
    public static EntityType<PostDragonElemental> KILNBACK;
    // Nether bosses.
    public static EntityType<NetherBoss> MASKMAW_LEVIATHAN;
    public static EntityType<NetherBoss> SCARFHOOD_GREMLIN;
    public static EntityType<NetherBoss> SOULPIKE_LANCER;
    public static EntityType<NetherBoss> STORMMANE_REVENANT;
    public static EntityType<NetherBoss> GALECLOAK_DUELIST;
    public static EntityType<NetherBoss> TASSELCROWN_WRAITH;
    public static EntityType<NetherBoss> MANTID_SOVEREIGN;
    public static EntityType<NetherBoss> SPINECOIL_WYRM;
    public static EntityType<NetherBoss> ANTLERED_ABBOT;
    public static EntityType<NetherBoss> PLUMED_BANSHEE;
    public static EntityType<NetherBoss> INKVEIL_DRIFTER;
    public static EntityType<NetherBoss> HUNDREDGRIN_MASS;
    public static EntityType<NetherBoss> HORNED_MASKREAVER;
    public static EntityType<NetherBoss> PRISMWING_FAE;
    /**
     * Thrown sword type: no loot table, fire immune, tracked within 4 chunks and synced every 20
     * ticks. That is the shortest tracking range and the longest sync interval in this class.
     */
    public static EntityType<dev.anthony.mineversity.entity.boss.ThrownBossSword> THROWN_BOSS_SWORD;
    public static EntityType<dev.anthony.mineversity.entity.elemental.SolmaneLion> SOLMANE_LION;
    public static EntityType<dev.anthony.mineversity.entity.elemental.CorsairDrake> CORSAIR_DRAKE;
    public static EntityType<dev.anthony.mineversity.entity.elemental.CinderbackStegosaur> CINDERBACK_STEGOSAUR;
    public static EntityType<dev.anthony.mineversity.entity.elemental.Ferrofin> FERROFIN;
    /**
     * The slick is a flat 2.5 by 0.4 box, fire immune, with no loot table and a sync every 10
     * ticks. OIL_GLOB and SLUDGE_GLOB use a 0.4 box with 6-chunk tracking.
     */
    public static EntityType<dev.anthony.mineversity.entity.elemental.OilSlick> OIL_SLICK;
    public static EntityType<dev.anthony.mineversity.entity.elemental.OilGlob> OIL_GLOB;
    public static EntityType<SludgeGlob> SLUDGE_GLOB;
    public static EntityType<dev.anthony.mineversity.entity.boss.Bilgemaw> BILGEMAW;
    public static EntityType<dev.anthony.mineversity.entity.boss.SpiderQueen> SPIDER_QUEEN;
    public static EntityType<dev.anthony.mineversity.entity.boss.SpiderQueenWeb> SPIDER_QUEEN_WEB;
    public static EntityType<dev.anthony.mineversity.entity.boss.OilsteelBoss> OILSTEEL_BOSS;
    public static EntityType<dev.anthony.mineversity.entity.boss.AnchorHarpoon> ANCHOR_HARPOON;
    public static EntityType<dev.anthony.mineversity.entity.boss.DepthCharge> DEPTH_CHARGE;
    // Twelve disciples sharing one class; each is set apart by its id, health and move.
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_AUREL;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_SERAPHINE;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_CASSIUS;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_OZMUND;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_MIREL;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_HALDOR;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_YSOLDE;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_VESPER;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_TOBIAS;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_GIDEON;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_RIN;
    public static EntityType<dev.anthony.mineversity.entity.disciple.Disciple> DISCIPLE_ELARA;
    /**
     * JUNGLE_ZOMBIE and ICE_ZOMBIE are built with identical settings on ClimateZombie::new and
     * vanilla zombie attributes. The registered type is the only thing that tells them apart.
     */
    public static EntityType<dev.anthony.mineversity.entity.ClimateZombie> JUNGLE_ZOMBIE;
    public static EntityType<dev.anthony.mineversity.entity.ClimateZombie> ICE_ZOMBIE;
    public static EntityType<dev.anthony.mineversity.entity.CorpseZombie> CORPSE_ZOMBIE;

    /**
     * No instances are needed: every member is static, and the fields are filled through init().
     */
    private ModEntities() {
    }

    /**
     * Runs every registration step in one fixed order. Because living() returns any type already
     * registered under its id, and the guarded blocks skip ids that exist, moving a call earlier
     * or later can change which code supplies a type. The unguarded register() calls do no
     * duplicate check of their own.
     */
    public static void init() {
        // Every projectile in this first block uses MobCategory.MISC, client tracking of 8 chunks
        // (8 × 16 = 128 blocks), and an update interval of 1. Their position is therefore sent to
        // clients every tick, and only the box size differs between them.
        SHRINK_BOLT = register("shrink_bolt", EntityType.Builder.<ShrinkBolt>of(ShrinkBolt::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        LASER_BOLT = register("laser_bolt", EntityType.Builder.<LaserBolt>of(LaserBolt::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        // The bubble uses a 0.4 box, larger than the 0.25 of most other shots, so its collision
        // box reaches targets sooner.
        BUBBLE_SHOT = register("bubble_shot", EntityType.Builder.<BubbleShot>of(BubbleShot::new, MobCategory.MISC)
                .sized(0.4F, 0.4F)
                .clientTrackingRange(8)
                .updateInterval(1));
        // The dart is the smallest of the first shots, at 0.2 blocks per side.
        DART_SHOT = register("dart_shot", EntityType.Builder.<DartShot>of(DartShot::new, MobCategory.MISC)
                .sized(0.2F, 0.2F)
                .clientTrackingRange(8)
                .updateInterval(1));
        BULLET_SHOT = register("bullet_shot", EntityType.Builder.<BulletShot>of(BulletShot::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        WATER_SHOT = register("water_shot", EntityType.Builder.<WaterShot>of(WaterShot::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        LOVE_SPLASH = register("love_splash", EntityType.Builder.<LoveSplash>of(LoveSplash::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        // The ink shot sits between the others at 0.3 per side. The class name and its constructor
        // are the only other differences from the 0.25 shots.
        INK_SHOT = register("ink_shot", EntityType.Builder.<InkShot>of(InkShot::new, MobCategory.MISC)
                .sized(0.3F, 0.3F)
                .clientTrackingRange(8)
                .updateInterval(1));
        WAND_BOLT = register("wand_bolt", EntityType.Builder.<WandBolt>of(WandBolt::new, MobCategory.MISC)
                .sized(0.25F, 0.25F)
                .clientTrackingRange(8)
                .updateInterval(1));
        // Riding mounts.
        MAGIC_CARPET = register("magic_carpet", EntityType.Builder.<MagicCarpet>of(MagicCarpet::new, MobCategory.MISC)
                .sized(1.4F, 0.3F)
                .clientTrackingRange(10)
                .updateInterval(1));
        // The surfboard box is 1.8 by 0.35, longer than the carpet's 1.4. Both mounts track from
        // 10 chunks and sync every tick, so riders see smooth movement.
        SURFBOARD = register("surfboard", EntityType.Builder.<Surfboard>of(Surfboard::new, MobCategory.MISC)
                .sized(1.8F, 0.35F)
                .clientTrackingRange(10)
                .updateInterval(1));
        // The fly is a MONSTER type placed on the ground, with a 0.6 cube box and a sync every 3
        // ticks. Its attributes come from vanilla, and Fly::checkSpawn decides whether a candidate
        // spot is used.
        FLY = register("fly", EntityType.Builder.<Fly>of(Fly::new, MobCategory.MONSTER)
                .sized(0.6F, 0.6F)
                .clientTrackingRange(8)
                .updateInterval(3));
        // Reuses the vanilla bee attribute set. Giving the fly its own health or speed would mean
        // passing a different builder here.
        FabricDefaultAttributeRegistry.register(FLY, net.minecraft.world.entity.animal.bee.Bee.createAttributes());
        // Ground placement on the MOTION_BLOCKING_NO_LEAVES heightmap, the pairing most placements
        // in this class use. Candidate spots start at the highest block that blocks movement,
        // ignoring leaves.
        net.minecraft.world.entity.SpawnPlacements.register(FLY,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Fly::checkSpawn);
        // A tall 0.9 by 2.9 box with a 16-chunk tracking range, the largest tracking range in this
        // class.
        GLURK = register("glurk", EntityType.Builder.<Glurk>of(Glurk::new, MobCategory.MONSTER)
                .sized(0.9F, 2.9F)
                .clientTrackingRange(16)
                .updateInterval(3));
        // Borrows the vanilla warden attribute set, so its health, damage and speed match the
        // warden's.
        FabricDefaultAttributeRegistry.register(GLURK, net.minecraft.world.entity.monster.warden.Warden.createAttributes());
        // IN_WATER placement with the OCEAN_FLOOR heightmap, which ignores the water column, so
        // candidate heights come from the sea bed. FERROFIN is the only other type here that uses
        // that heightmap.
        net.minecraft.world.entity.SpawnPlacements.register(GLURK,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR,
                Glurk::checkSpawn);
        // The AMBIENT category puts this bat under the ambient spawn cap, not the monster or
        // creature caps. It is still placed with ON_GROUND, like the land mobs.
        ECHO_BAT = register("echo_bat", EntityType.Builder.<EchoBat>of(EchoBat::new, MobCategory.AMBIENT)
                .sized(0.5F, 0.9F)
                .clientTrackingRange(8)
                .updateInterval(3));
        // Vanilla bat attributes, so health and flying speed match the bat's.
        FabricDefaultAttributeRegistry.register(ECHO_BAT, net.minecraft.world.entity.ambient.Bat.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(ECHO_BAT,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                EchoBat::checkSpawn);
        // Ent receives attributes below but no spawn placement from this class.
        ENT = register("ent", EntityType.Builder.<Ent>of(Ent::new, MobCategory.CREATURE)
                .sized(1.4F, 2.9F)
                .clientTrackingRange(10)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(ENT, Ent.createAttributes());
        // A player-sized 0.6 by 1.95 box in the CREATURE category. Its own createAttributes and
        // spawn predicate follow.
        ADVANCED_CITIZEN = register("advanced_citizen", EntityType.Builder.<AdvancedCitizen>of(AdvancedCitizen::new, MobCategory.CREATURE)
                .sized(0.6F, 1.95F)
                .clientTrackingRange(10)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(ADVANCED_CITIZEN, AdvancedCitizen.createAttributes());
        // The predicate is AdvancedCitizen::checkWizard rather than a method named checkSpawn.
        // That method alone judges a candidate spot beyond the ON_GROUND block check.
        net.minecraft.world.entity.SpawnPlacements.register(ADVANCED_CITIZEN,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AdvancedCitizen::checkWizard);
        // Attributes for the riding mounts.
        FabricDefaultAttributeRegistry.register(MAGIC_CARPET, RideMount.attributes(1.0));
        // The mounts get RideMount.attributes with different arguments: 1.0 for the carpet and 5.0
        // for the surfboard. The same helper also serves HOVERBOARD (8.0), MECH_SKIMMER (36.0) and
        // CRAFTED_UFO (20.0).
        FabricDefaultAttributeRegistry.register(SURFBOARD, RideMount.attributes(5.0));
        // A small 0.6 by 0.5 MONSTER box synced every 2 ticks, more often than the mobs that use
        // 3.
        UFO = register("ufo", EntityType.Builder.<Ufo>of(Ufo::new, MobCategory.MONSTER)
                .sized(0.6F, 0.5F)
                .clientTrackingRange(10)
                .updateInterval(2));
        FabricDefaultAttributeRegistry.register(UFO, Ufo.createAttributes());
        // NO_RESTRICTIONS skips the block checks that ON_GROUND and IN_WATER apply, so
        // Ufo::checkSpawn is the only filter on a candidate spot.
        net.minecraft.world.entity.SpawnPlacements.register(UFO,
                net.minecraft.world.entity.SpawnPlacementTypes.NO_RESTRICTIONS,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Ufo::checkSpawn);
        // The slug, like most creature types after it, takes its own createAttributes and a
        // checkSpawn predicate on the common ground placement.
        SLUG = register("slug", EntityType.Builder.<Slug>of(Slug::new, MobCategory.CREATURE)
                .sized(0.8F, 0.6F)
                .clientTrackingRange(8)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(SLUG, Slug.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(SLUG,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Slug::checkSpawn);
        // Vanilla rabbit attributes, with the FabledRabbit class supplying behaviour and
        // checkSpawn supplying where it may appear.
        FABLED_RABBIT = register("fabled_rabbit", EntityType.Builder.<FabledRabbit>of(FabledRabbit::new, MobCategory.CREATURE)
                .sized(0.45F, 0.55F)
                .clientTrackingRange(8)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(FABLED_RABBIT, net.minecraft.world.entity.animal.rabbit.Rabbit.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(FABLED_RABBIT,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                FabledRabbit::checkSpawn);
        // A 1.0 cube box tracked from 10 chunks, with its own attributes and ground spawn
        // predicate.
        THUNDER_BOAR = register("thunder_boar", EntityType.Builder.<ThunderBoar>of(ThunderBoar::new, MobCategory.CREATURE)
                .sized(1.0F, 1.0F)
                .clientTrackingRange(10)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(THUNDER_BOAR, ThunderBoar.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(THUNDER_BOAR,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ThunderBoar::checkSpawn);
        // Another NO_RESTRICTIONS placement, like UFO, so SpaceDolphin::checkSpawn alone judges a
        // spot.
        SPACE_DOLPHIN = register("space_dolphin", EntityType.Builder.<SpaceDolphin>of(SpaceDolphin::new, MobCategory.CREATURE)
                .sized(0.9F, 0.6F)
                .clientTrackingRange(10)
                .updateInterval(3));
        FabricDefaultAttributeRegistry.register(SPACE_DOLPHIN, SpaceDolphin.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(SPACE_DOLPHIN,
                net.minecraft.world.entity.SpawnPlacementTypes.NO_RESTRICTIONS,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                SpaceDolphin::checkSpawn);

        // The HostileFamilies and HostileSpecies types are registered at this point in the sequence,
        // before the boats below.
        dev.anthony.mineversity.entity.HostileFamilies.register();
        // Runs right after HostileFamilies.register(), and both run before the boats, the guarded
        // ids and every living() call below. If either registers an id used later here, living()
        // returns their type and the matching guarded block is skipped.
        dev.anthony.mineversity.entity.HostileSpecies.register();

        // Boats.
        PALM_BOAT = register("palm_boat",
                EntityType.Builder.<PalmBoat>of(
                                PalmBoat::new, MobCategory.MISC)
                        .sized(1.375F, 0.5625F)
                        .clientTrackingRange(10));
        // Same 1.375 by 0.5625 box as the plain boat. Neither boat sets an update interval, so
        // both keep the builder's default.
        PALM_CHEST_BOAT = register("palm_chest_boat",
                EntityType.Builder.<PalmChestBoat>of(
                                PalmChestBoat::new,
                                MobCategory.MISC)
                        .sized(1.375F, 0.5625F)
                        .clientTrackingRange(10));

        // Sky bodies, one type per body.
        GIANT_MOON = register("giant_moon_body", EntityType.Builder.<SkyHook>of(SkyHook::new, MobCategory.MISC)
                .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1));
        // Each sky body is its own type with the same tiny 0.5 box, 8-chunk tracking and per-tick
        // sync. Only the id and field differ.
        PLANET_GAS = register("planet_gas_giant", EntityType.Builder.<SkyHook>of(SkyHook::new, MobCategory.MISC)
                .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1));
        PLANET_ICE = register("planet_ice_world", EntityType.Builder.<SkyHook>of(SkyHook::new, MobCategory.MISC)
                .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1));
        PLANET_RUST = register("planet_rust_world", EntityType.Builder.<SkyHook>of(SkyHook::new, MobCategory.MISC)
                .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1));

        // Rideable vehicles.
        HOVERBOARD = living("hoverboard_mount", EntityType.Builder.<Hoverboard>of(Hoverboard::new, MobCategory.MISC)
                .sized(1.4F, 0.3F).clientTrackingRange(10).updateInterval(1), RideMount.attributes(8.0));
        // The walker is the only vehicle in this group with its own createAttributes. The
        // hoverboard and skimmer take RideMount.attributes, with 8.0 and 36.0.
        MECH_WALKER = living("mech_walker", EntityType.Builder.<MechWalker>of(MechWalker::new, MobCategory.MISC)
                .sized(1.4F, 2.1F).clientTrackingRange(10).updateInterval(1), MechWalker.createAttributes());
        // A low 1.5 by 0.9 MISC type. Because living() is used, an existing mech_skimmer type is
        // returned unchanged and the 36.0 attributes are not applied.
        MECH_SKIMMER = living("mech_skimmer", EntityType.Builder.<MechSkimmer>of(MechSkimmer::new, MobCategory.MISC)
                .sized(1.5F, 0.9F).clientTrackingRange(10).updateInterval(1), RideMount.attributes(36.0));

        // Starts from LivingEntity.createLivingAttributes, the base set every living entity needs,
        // and overrides MAX_HEALTH to 16. The clam gets no spawn placement here.
        GIANT_CLAM = living("giant_clam", EntityType.Builder.<GiantClam>of(GiantClam::new, MobCategory.CREATURE).sized(0.9F, 0.6F).clientTrackingRange(8).updateInterval(3),
                LivingEntity.createLivingAttributes().add(Attributes.MAX_HEALTH, 16.0));

        // These types are only registered when no type with the same id exists yet.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(Mineversity.id("alien_saucer"))) {
            // A 1.8 by 1.0 MONSTER box tracked from 12 chunks and synced every 2 ticks.
            ALIEN_SAUCER = register("alien_saucer", EntityType.Builder.<AlienSaucer>of(AlienSaucer::new, MobCategory.MONSTER)
                    .sized(1.8F, 1.0F).clientTrackingRange(12).updateInterval(2));
            // Attributes are registered only inside the guard, so an alien_saucer type created
            // elsewhere gets none from this class.
            FabricDefaultAttributeRegistry.register(ALIEN_SAUCER, AlienSaucer.createAttributes());
        }
        // The spawn placement also sits inside this guard. When glittercrab already exists,
        // neither attributes nor placement are added, and GLITTERCRAB stays null.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(Mineversity.id("glittercrab"))) {
        GLITTERCRAB = register("glittercrab", EntityType.Builder.<Glittercrab>of(Glittercrab::new, MobCategory.CREATURE)
                .sized(0.7F, 0.5F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(GLITTERCRAB, Glittercrab.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(GLITTERCRAB,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Glittercrab::checkSpawn);
        }
        // Same guard pattern as glittercrab: type, attributes and ground placement are added
        // together, or none of them is.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(Mineversity.id("ladybug"))) {
        LADYBUG = register("ladybug", EntityType.Builder.<Ladybug>of(Ladybug::new, MobCategory.CREATURE)
                .sized(0.4F, 0.3F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(LADYBUG, Ladybug.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(LADYBUG,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Ladybug::checkSpawn);
        }
        // cloud_goat receives attributes but no spawn placement, even when this block runs.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(Mineversity.id("cloud_goat"))) {
        CLOUD_GOAT = register("cloud_goat", EntityType.Builder.<CloudGoat>of(CloudGoat::new, MobCategory.CREATURE)
                .sized(0.9F, 1.3F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(CLOUD_GOAT, CloudGoat.createAttributes());
        }
        // The bouldze's shot is registered just before the bouldze itself, as a MISC type synced
        // every tick.
        BOULDZE_SHOT = register("bouldze_shot", EntityType.Builder.<BouldzeShot>of(BouldzeShot::new, MobCategory.MISC)
                .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1));
        // A 0.8 by 1.8 MONSTER with its own attributes and ground spawn predicate.
        BOULDZE = register("bouldze", EntityType.Builder.<Bouldze>of(Bouldze::new, MobCategory.MONSTER)
                .sized(0.8F, 1.8F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(BOULDZE, Bouldze.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BOULDZE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Bouldze::checkSpawn);
        // A shared shot type for elemental attacks, 0.4 per side and synced every tick.
        ELEMENT_SHOT = register("element_shot",
                EntityType.Builder.<ElementalShot>of(ElementalShot::new,
                                MobCategory.MISC).sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1));
        // Four elemental blazes sharing one class; only BLIZZ and STIZZ get spawn placements.
        BLIZZ = blaze("blizz", 0.7F, 1.8F);
        // STIZZ is 1.9 tall, 0.1 more than the other three blazes. All four are 0.7 wide.
        STIZZ = blaze("stizz", 0.7F, 1.9F);
        // BUBBLZE and SPAZE go through the same blaze() helper, so they get attributes but none of
        // the placements below.
        BUBBLZE = blaze("bubblze", 0.7F, 1.8F);
        SPAZE = blaze("spaze", 0.7F, 1.8F);
        // BLIZZ and STIZZ get separate predicates, checkBlizz and checkStizz, from the shared
        // class, so their spawn conditions can differ even though the type setup is the same.
        net.minecraft.world.entity.SpawnPlacements.register(BLIZZ,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ElementalBlaze::checkBlizz);
        net.minecraft.world.entity.SpawnPlacements.register(STIZZ,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ElementalBlaze::checkStizz);
        // PURGATORY_BEAST and PURGATORY_SCREECH each receive attributes but no spawn placement
        // here.
        PURGATORY_BEAST = register("purgatory_beast", EntityType.Builder.<PurgatoryBeast>of(PurgatoryBeast::new, MobCategory.MONSTER)
                .sized(1.3F, 1.9F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(PURGATORY_BEAST, PurgatoryBeast.createAttributes());
        PURGATORY_SCREECH = register("purgatory_screech", EntityType.Builder.<PurgatoryScreech>of(PurgatoryScreech::new, MobCategory.MONSTER)
                .sized(1.0F, 1.4F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(PURGATORY_SCREECH, PurgatoryScreech.createAttributes());
        // Built with living(), so when beaver already exists this returns that type, and the
        // placement below is registered on it.
        BEAVER = living("beaver", EntityType.Builder.<Beaver>of(Beaver::new, MobCategory.CREATURE)
                .sized(0.6F, 0.6F).clientTrackingRange(8).updateInterval(3), Beaver.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BEAVER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Beaver::checkSpawn);

        // ElementalMobs registers its types here, before the crafted UFO and the bees.
        ElementalMobs.register();

        // Registered after ElementalMobs. It is a MISC-category living type with RideMount
        // attributes of 20.0 and a wide, flat 2.0 by 0.55 box.
        CRAFTED_UFO = living("crafted_ufo", EntityType.Builder.<CraftedUfo>of(CraftedUfo::new, MobCategory.MISC)
                .sized(2.0F, 0.55F).clientTrackingRange(10).updateInterval(1), RideMount.attributes(20.0));

        // A MISC-category living type with its own attributes and a cube 1.02 on each side, synced
        // every 3 ticks.
        LIVING_BACKPACK = living("living_backpack", EntityType.Builder.<LivingBackpackMob>of(LivingBackpackMob::new, MobCategory.MISC)
                .sized(1.02F, 1.02F).clientTrackingRange(8).updateInterval(3), LivingBackpackMob.createAttributes());

        // Bees.
        ANGRY_BEE = register("angry_bee", EntityType.Builder.<AngryBee>of(AngryBee::new, MobCategory.MONSTER)
                .sized(0.7F, 0.6F).clientTrackingRange(10).updateInterval(3));
        // ANGRY_BEE, BEE_SOLDIER and BEE_MONARCH are MONSTER types and BEE_LARVA is a CREATURE.
        // None of the bees gets a spawn placement here.
        FabricDefaultAttributeRegistry.register(ANGRY_BEE, AngryBee.createAttributes());
        BEE_LARVA = register("bee_larva", EntityType.Builder.<BeeLarva>of(BeeLarva::new, MobCategory.CREATURE)
                .sized(0.4F, 0.35F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(BEE_LARVA, BeeLarva.createAttributes());
        BEE_SOLDIER = register("bee_soldier", EntityType.Builder.<BeeSoldier>of(BeeSoldier::new, MobCategory.MONSTER)
                .sized(0.9F, 0.85F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(BEE_SOLDIER, BeeSoldier.createAttributes());
        // The monarch tracks from 12 chunks and syncs every 2 ticks, farther and more often than
        // the other bees, to match its 1.5 by 1.7 box.
        BEE_MONARCH = register("bee_monarch", EntityType.Builder.<BeeMonarch>of(BeeMonarch::new, MobCategory.MONSTER)
                .sized(1.5F, 1.7F).clientTrackingRange(12).updateInterval(2));
        FabricDefaultAttributeRegistry.register(BEE_MONARCH, BeeMonarch.createAttributes());
        // A 0.3 MISC projectile synced every tick, registered in the bee group.
        BEE_ROCKET = register("bee_rocket", EntityType.Builder.<dev.anthony.mineversity.entity.BeeRocket>of(dev.anthony.mineversity.entity.BeeRocket::new,
                        MobCategory.MISC).sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(1));

        // The smallest box in this class, 0.1 per side. It syncs every tick and is tracked from 10
        // chunks, farther than the 8 chunks the shots use.
        GOLF_BALL = register("golf_ball", EntityType.Builder.<dev.anthony.mineversity.entity.GolfBall>of(dev.anthony.mineversity.entity.GolfBall::new,
                        MobCategory.MISC).sized(0.1F, 0.1F).clientTrackingRange(10).updateInterval(1));

        // WATER_AMBIENT places the shrimp under the water-ambient spawn cap, like BASS.
        CHERRY_SHRIMP = register("cherry_shrimp", EntityType.Builder.<dev.anthony.mineversity.entity.CherryShrimp>of(dev.anthony.mineversity.entity.CherryShrimp::new,
                        MobCategory.WATER_AMBIENT).sized(0.35F, 0.3F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(CHERRY_SHRIMP, dev.anthony.mineversity.entity.CherryShrimp.createAttributes());
        // IN_WATER with the MOTION_BLOCKING_NO_LEAVES heightmap, unlike GLURK and FERROFIN, which
        // use OCEAN_FLOOR.
        net.minecraft.world.entity.SpawnPlacements.register(CHERRY_SHRIMP,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                dev.anthony.mineversity.entity.CherryShrimp::checkSpawn);

        // A low 0.6 by 0.35 CREATURE with its own attributes and ground spawn predicate.
        GILA_MONSTER = register("gila_monster", EntityType.Builder.<GilaMonster>of(GilaMonster::new, MobCategory.CREATURE)
                .sized(0.6F, 0.35F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(GILA_MONSTER, GilaMonster.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(GILA_MONSTER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GilaMonster::checkSpawn);

        // Uses creeper attributes.
        SLEETER = register("sleeter", EntityType.Builder.<Sleeter>of(Sleeter::new, MobCategory.MONSTER)
                .sized(0.6F, 1.8F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(SLEETER, net.minecraft.world.entity.monster.Creeper.createAttributes());
        // Uses vanilla Monster.checkMonsterSpawnRules. The same predicate gates TARANTULA,
        // BABY_SKELETON, BABY_ENDERMAN, BABY_SPIDER, COCONUT_SPIRIT and three of the elementals
        // further down.
        net.minecraft.world.entity.SpawnPlacements.register(SLEETER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);

        // The tarantula and its web shot.
        TARANTULA = register("tarantula", EntityType.Builder.<Tarantula>of(Tarantula::new, MobCategory.MONSTER)
                .sized(1.3F, 0.9F).passengerAttachments(new float[]{0.75F}).clientTrackingRange(8).updateInterval(3));
        // The tarantula's rider attachment is a single height of 0.75 given as a float array, so a
        // rider sits 0.75 up on its 0.9-tall body.
        FabricDefaultAttributeRegistry.register(TARANTULA, Tarantula.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(TARANTULA,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        // The web shot is a 0.35 MISC projectile synced every tick.
        TARANTULA_WEB = register("tarantula_web", EntityType.Builder.<TarantulaWeb>of(TarantulaWeb::new, MobCategory.MISC)
                .sized(0.35F, 0.35F).clientTrackingRange(8).updateInterval(1));

        // Baby mobs.
        BABY_SKELETON = register("baby_skeleton", EntityType.Builder.<BabySkeleton>of(BabySkeleton::new, MobCategory.MONSTER)
                .sized(0.35F, 1.1F).clientTrackingRange(8).updateInterval(3));
        // A 0.35 by 1.1 box, smaller than an adult skeleton, with attributes from BabySkeleton.
        FabricDefaultAttributeRegistry.register(BABY_SKELETON, BabySkeleton.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BABY_SKELETON,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        BABY_CREEPER = register("baby_creeper", EntityType.Builder.<BabyCreeper>of(BabyCreeper::new, MobCategory.MONSTER)
                .sized(0.4F, 0.95F).clientTrackingRange(8).updateInterval(3));
        // BABY_CREEPER is the only baby mob with its own checkSpawn. The other three use the
        // vanilla monster rule.
        FabricDefaultAttributeRegistry.register(BABY_CREEPER, BabyCreeper.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BABY_CREEPER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BabyCreeper::checkSpawn);
        BABY_ENDERMAN = register("baby_enderman", EntityType.Builder.<BabyEnderman>of(BabyEnderman::new, MobCategory.MONSTER)
                .sized(0.4F, 1.45F).clientTrackingRange(8).updateInterval(3));
        // A 0.4 by 1.45 box, with attributes from the BabyEnderman class.
        FabricDefaultAttributeRegistry.register(BABY_ENDERMAN, BabyEnderman.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BABY_ENDERMAN,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        BABY_SPIDER = register("baby_spider", EntityType.Builder.<BabySpider>of(BabySpider::new, MobCategory.MONSTER)
                .sized(0.6F, 0.4F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(BABY_SPIDER, BabySpider.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BABY_SPIDER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        // Slimes.
        WATER_SLIME = register("water_slime", EntityType.Builder.<WaterSlime>of(WaterSlime::new, MobCategory.MONSTER)
                .sized(0.52F, 0.52F).clientTrackingRange(8).updateInterval(3));
        // WATER_SLIME, LOVE_SLIME and DIRTY_SLIME share a 0.52 cube box, each with its own
        // attributes and checkSpawn.
        FabricDefaultAttributeRegistry.register(WATER_SLIME, WaterSlime.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(WATER_SLIME,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WaterSlime::checkSpawn);
        LOVE_SLIME = register("love_slime", EntityType.Builder.<LoveSlime>of(LoveSlime::new, MobCategory.MONSTER)
                .sized(0.52F, 0.52F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(LOVE_SLIME, LoveSlime.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(LOVE_SLIME,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                LoveSlime::checkSpawn);

        // A 0.6 by 0.85 CREATURE tracked from 10 chunks.
        DOG = register("dog", EntityType.Builder.<Dog>of(Dog::new, MobCategory.CREATURE)
                .sized(0.6F, 0.85F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(DOG, Dog.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(DOG,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dog::checkSpawn);

        // The mummy uses the player-sized 0.6 by 1.95 box also used by the zombies below.
        MUMMY = register("mummy", EntityType.Builder.<Mummy>of(Mummy::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(MUMMY, Mummy.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(MUMMY,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mummy::checkSpawn);

        SCARAB = register("scarab", EntityType.Builder.<Scarab>of(Scarab::new, MobCategory.MONSTER)
                .sized(0.4F, 0.3F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(SCARAB, Scarab.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(SCARAB,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Scarab::checkSpawn);

        // A tall 0.8 by 2.5 box tracked from 10 chunks.
        WEREWOLF = register("werewolf", EntityType.Builder.<Werewolf>of(Werewolf::new, MobCategory.MONSTER)
                .sized(0.8F, 2.5F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(WEREWOLF, Werewolf.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(WEREWOLF,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Werewolf::checkSpawn);

        // Rat and RAT_DIRTY below are registered with the same builder settings, attributes and
        // predicate.
        RAT = register("rat", EntityType.Builder.<Rat>of(Rat::new, MobCategory.CREATURE)
                .sized(0.5F, 0.45F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(RAT, Rat.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(RAT,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Rat::checkSpawn);

        // The dirty variant — same class, a separate type.
        RAT_DIRTY = register("rat_dirty", EntityType.Builder.<Rat>of(Rat::new, MobCategory.CREATURE)
                .sized(0.5F, 0.45F).clientTrackingRange(8).updateInterval(3));
        // Uses Rat.createAttributes again. Because class and constructor are shared with RAT, this
        // line is where a dirty rat's stats would have to differ.
        FabricDefaultAttributeRegistry.register(RAT_DIRTY, Rat.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(RAT_DIRTY,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Rat::checkSpawn);

        // A 0.52 cube like the other slimes, under its own DirtySlime predicate.
        DIRTY_SLIME = register("dirty_slime", EntityType.Builder.<DirtySlime>of(DirtySlime::new, MobCategory.MONSTER)
                .sized(0.52F, 0.52F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(DIRTY_SLIME, DirtySlime.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(DIRTY_SLIME,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DirtySlime::checkSpawn);

        // A bat-sized 0.5 by 0.9 MONSTER placed ON_GROUND, like ECHO_BAT, with
        // InfectedBat::checkSpawn as the filter.
        INFECTED_BAT = register("infected_bat", EntityType.Builder.<InfectedBat>of(InfectedBat::new, MobCategory.MONSTER)
                .sized(0.5F, 0.9F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(INFECTED_BAT, InfectedBat.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(INFECTED_BAT,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                InfectedBat::checkSpawn);

        // A 1.6 by 2.2 box tracked from 10 chunks.
        YETI = register("yeti", EntityType.Builder.<Yeti>of(Yeti::new, MobCategory.MONSTER)
                .sized(1.6F, 2.2F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(YETI, Yeti.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(YETI,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Yeti::checkSpawn);

        // The plain ogre's 1.6 by 2.5 box is also used by FIRE_OGRE and ICE_OGRE.
        OGRE = register("ogre", EntityType.Builder.<Ogre>of(Ogre::new, MobCategory.MONSTER)
                .sized(1.6F, 2.5F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(OGRE, Ogre.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(OGRE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Ogre::checkSpawn);

        // The fire ogre — fire-immune, Nether spawn check.
        FIRE_OGRE = register("fire_ogre", EntityType.Builder.<FireOgre>of(FireOgre::new, MobCategory.MONSTER)
                .sized(1.6F, 2.5F).fireImmune().clientTrackingRange(10).updateInterval(3));
        // FIRE_OGRE and ICE_OGRE reuse Ogre.createAttributes. The three ogres share health and
        // damage, and differ in class, fire immunity and spawn predicate.
        FabricDefaultAttributeRegistry.register(FIRE_OGRE, Ogre.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(FIRE_OGRE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                FireOgre::checkNether);

        // The ice ogre — night spawn check.
        ICE_OGRE = register("ice_ogre", EntityType.Builder.<IceOgre>of(IceOgre::new, MobCategory.MONSTER)
                .sized(1.6F, 2.5F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(ICE_OGRE, Ogre.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(ICE_OGRE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                IceOgre::checkNight);

        // A 0.9 by 0.6 MONSTER with its own attributes and predicate.
        SCORPION = register("scorpion", EntityType.Builder.<Scorpion>of(Scorpion::new, MobCategory.MONSTER)
                .sized(0.9F, 0.6F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(SCORPION, Scorpion.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(SCORPION,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Scorpion::checkSpawn);

        // A narrow, tall 0.7 by 2.5 box.
        DEMON = register("demon", EntityType.Builder.<Demon>of(Demon::new, MobCategory.MONSTER)
                .sized(0.7F, 2.5F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(DEMON, Demon.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(DEMON,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Demon::checkSpawn);

        // A 0.6 by 1.2 box tracked from 8 chunks.
        PRAYING_MANTIS = register("praying_mantis", EntityType.Builder.<PrayingMantis>of(PrayingMantis::new, MobCategory.MONSTER)
                .sized(0.6F, 1.2F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(PRAYING_MANTIS, PrayingMantis.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(PRAYING_MANTIS,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PrayingMantis::checkSpawn);

        // A MONSTER type placed IN_WATER, so it counts against the monster cap while spawning in
        // water. MEGALODON is set up the same way.
        SHARK = register("shark", EntityType.Builder.<Shark>of(Shark::new, MobCategory.MONSTER)
                .sized(2.4F, 1.6F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(SHARK, Shark.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(SHARK,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Shark::checkSpawn);

        // At 7.2 by 4.8, the widest box here. It is tracked from 12 chunks so clients see it from
        // farther away.
        MEGALODON = register("megalodon", EntityType.Builder.<Megalodon>of(Megalodon::new, MobCategory.MONSTER)
                .sized(7.2F, 4.8F).clientTrackingRange(12).updateInterval(3));
        FabricDefaultAttributeRegistry.register(MEGALODON, Megalodon.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(MEGALODON,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Megalodon::oceanSpawn);

        // The pirate, with two passenger attachment points.
        PIRATE = register("pirate", EntityType.Builder.<Pirate>of(Pirate::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F).passengerAttachments(
                        new net.minecraft.world.phys.Vec3(-0.3, 1.35, 0.0),
                        new net.minecraft.world.phys.Vec3(0.3, 1.35, 0.0))
                .clientTrackingRange(10).updateInterval(3));
        // The attachments above sit at x −0.3 and +0.3, 1.35 up on the 1.95-tall body, so two
        // riders sit side by side. The pirate's attributes come from its own class.
        FabricDefaultAttributeRegistry.register(PIRATE, Pirate.createAttributes());
        // ON_GROUND placement with a predicate named oceanSpawn. The ground check applies first,
        // then Pirate::oceanSpawn must also accept the spot.
        net.minecraft.world.entity.SpawnPlacements.register(PIRATE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Pirate::oceanSpawn);

        // The WATER_CREATURE category puts the whale under the water-creature cap, unlike SHARK
        // and MEGALODON, which count as monsters.
        WHALE = register("whale", EntityType.Builder.<Whale>of(Whale::new, MobCategory.WATER_CREATURE)
                .sized(4.55F, 2.45F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(WHALE, Whale.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(WHALE,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Whale::checkSpawn);

        // A low, wide 1.4 by 0.75 box.
        ANTLION = register("antlion", EntityType.Builder.<Antlion>of(Antlion::new, MobCategory.MONSTER)
                .sized(1.4F, 0.75F).clientTrackingRange(8).updateInterval(3));
        FabricDefaultAttributeRegistry.register(ANTLION, Antlion.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(ANTLION,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Antlion::checkSpawn);

        // The eye height is set to 2.0 on a 2.3-tall box. Without it, the vanilla default of 0.85
        // of height would give about 1.955.
        ALIEN = register("alien", EntityType.Builder.<Alien>of(Alien::new, MobCategory.MONSTER)
                .sized(0.6F, 2.3F).eyeHeight(2.0F).clientTrackingRange(10).updateInterval(3));
        FabricDefaultAttributeRegistry.register(ALIEN, Alien.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(ALIEN,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Alien::checkSpawn);

        // Created through living(), so its attributes are registered only when this call creates
        // the type.
        DUCK = living("duck", EntityType.Builder.<Duck>of(Duck::new, MobCategory.CREATURE)
                .sized(0.45F, 0.7F).clientTrackingRange(8).updateInterval(3), Duck.createAttributes());
        // NO_RESTRICTIONS with the plain MOTION_BLOCKING heightmap, which counts fluids and leaves
        // as the surface, so candidate spots can sit on water or tree tops. RIVER_OTTER uses the
        // same pairing.
        net.minecraft.world.entity.SpawnPlacements.register(DUCK,
                net.minecraft.world.entity.SpawnPlacementTypes.NO_RESTRICTIONS,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                Duck::checkSpawn);

        RIVER_OTTER = living("river_otter", EntityType.Builder.<RiverOtter>of(RiverOtter::new, MobCategory.CREATURE)
                .sized(0.6F, 0.45F).clientTrackingRange(8).updateInterval(3), RiverOtter.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(RIVER_OTTER,
                net.minecraft.world.entity.SpawnPlacementTypes.NO_RESTRICTIONS,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                RiverOtter::checkSpawn);

        // A WATER_AMBIENT living type, 1.45 by 0.8, placed IN_WATER.
        BASS = living("bass", EntityType.Builder.<Bass>of(Bass::new, MobCategory.WATER_AMBIENT)
                .sized(1.45F, 0.8F).clientTrackingRange(8).updateInterval(3), Bass.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BASS,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Bass::checkSpawn);

        // Unicorn & Pegasus — horse-sized, with base horse attributes.
        UNICORN = horse("unicorn");
        PEGASUS = horse("pegasus");
        // Both horse types are placed with vanilla Animal.checkAnimalSpawnRules, the only use of
        // that predicate in this class.
        net.minecraft.world.entity.SpawnPlacements.register(UNICORN,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.animal.Animal::checkAnimalSpawnRules);
        net.minecraft.world.entity.SpawnPlacements.register(PEGASUS,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.animal.Animal::checkAnimalSpawnRules);

        // Same box, eye height and rider attachment that horse() uses, plus fire immunity and its
        // own attributes. Like horse(), it sets no update interval.
        NIGHTMARE = living("nightmare", EntityType.Builder.<Nightmare>of(Nightmare::new, MobCategory.CREATURE)
                .sized(1.3964844F, 1.6F).eyeHeight(1.52F).passengerAttachments(1.44375F).fireImmune().clientTrackingRange(10),
                Nightmare.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(NIGHTMARE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Nightmare::checkSpawn);

        // A player-sized 0.6 by 1.95 box with eye height 1.74, fire immune, with attributes and
        // predicate from its own class.
        HEADLESS_HORSEMAN = living("headless_horseman", EntityType.Builder.<HeadlessHorseman>of(HeadlessHorseman::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F).eyeHeight(1.74F).fireImmune().clientTrackingRange(10).updateInterval(3),
                HeadlessHorseman.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(HEADLESS_HORSEMAN,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                HeadlessHorseman::checkSpawn);

        // The overseer gets no spawn placement here.
        STATION_OVERSEER = living("station_overseer", EntityType.Builder.<StationOverseer>of(StationOverseer::new, MobCategory.MONSTER)
                .sized(1.6F, 2.6F).clientTrackingRange(10).updateInterval(3), StationOverseer.createAttributes());

        // StageMobs and the registrars that follow run here, after all the fixed mobs above and
        // before the dinosaurs. Any id one of them claims first is returned unchanged by the later
        // living() calls.
        StageMobs.register();
        dev.anthony.mineversity.loam.LoamMobs.register();
        dev.anthony.mineversity.cantara.CantaraMobs.register();
        dev.anthony.mineversity.ashkettle.AshkettleMobs.register();
        dev.anthony.mineversity.nimbrel.NimbrelMobs.register();
        dev.anthony.mineversity.chitterdeep.ChitterdeepMobs.register();
        dev.anthony.mineversity.pelagia.PelagiaMobs.register();
        dev.anthony.mineversity.tickfall.TickfallMobs.register();
        dev.anthony.mineversity.lastlight.LastLightMobs.register();
        PlanetMobs.register();
        GearVisuals.register();
        // Five dinosaurs sharing one class; per-species size and stats.
        RAPTOR = dinosaur("raptor", 0.9F, 1.4F, 16.0, 0.32, 5.0);
        // Argument order is id, width, height, health, speed, attack. The pteranodon is wider
        // (1.4) than tall (0.9), the opposite of the raptor.
        PTERANODON = dinosaur("pteranodon", 1.4F, 0.9F, 14.0, 0.26, 4.0);
        STEGOSAURUS = dinosaur("stegosaurus", 2.2F, 1.8F, 30.0, 0.20, 6.0);
        // The brontosaurus is the tallest type here at 5.2, with 40 health. The tyrannosaurus
        // below has the most health (50) and attack (12) of the five.
        BRONTOSAURUS = dinosaur("brontosaurus", 3.2F, 5.2F, 40.0, 0.16, 7.0);
        TYRANNOSAURUS = dinosaur("tyrannosaurus", 2.4F, 3.5F, 50.0, 0.24, 12.0);
        // Each of the five dinosaurs gets the same ground placement and the same
        // Dinosaur::checkSpawn predicate.
        net.minecraft.world.entity.SpawnPlacements.register(RAPTOR,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dinosaur::checkSpawn);
        net.minecraft.world.entity.SpawnPlacements.register(PTERANODON,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dinosaur::checkSpawn);
        net.minecraft.world.entity.SpawnPlacements.register(STEGOSAURUS,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dinosaur::checkSpawn);
        net.minecraft.world.entity.SpawnPlacements.register(BRONTOSAURUS,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dinosaur::checkSpawn);
        net.minecraft.world.entity.SpawnPlacements.register(TYRANNOSAURUS,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Dinosaur::checkSpawn);

        // A low eye height of 0.65 on a 0.9-tall body, with attributes and ground predicate from
        // Broodmother.
        BROODMOTHER = living("broodmother", EntityType.Builder.<Broodmother>of(Broodmother::new, MobCategory.MONSTER)
                .sized(1.4F, 0.9F).eyeHeight(0.65F).clientTrackingRange(10).updateInterval(3), Broodmother.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(BROODMOTHER,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Broodmother::checkSpawn);

        // Eye height 0.76 on a 0.95 body is 80% of height, the same ratio spirit() applies to the
        // element spirits.
        COCONUT_SPIRIT = living("coconut_spirit",
                EntityType.Builder.<CoconutSpirit>of(CoconutSpirit::new, MobCategory.MONSTER)
                        .sized(0.5F, 0.95F)
                        .eyeHeight(0.76F)
                        .fireImmune()
                        .clientTrackingRange(8)
                        .updateInterval(3),
                CoconutSpirit.createAttributes());
        net.minecraft.world.entity.SpawnPlacements.register(COCONUT_SPIRIT,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);

        // The generic spirit has eye height 0.55 on a 0.9 body, about 61%, not the 80% rule. It
        // shares ElementSpirit.createAttributes with the nine variants.
        ELEMENT_SPIRIT = living("element_spirit",
                EntityType.Builder.<ElementSpirit>of(ElementSpirit::new, MobCategory.MONSTER)
                        .sized(0.6F, 0.9F)
                        .eyeHeight(0.55F)
                        .fireImmune()
                        .clientTrackingRange(10)
                        .updateInterval(3),
                ElementSpirit.createAttributes());

        // Nine element-spirit variants, one per element serial 0–8 (Fire, Water, Lightning,
        // Life, Nature, Earth, Light, Dark, Wind), each with its own size.
        FIRE_SPIRIT     = spirit("fire_spirit",      ElementSpirit.FIRE, 0.45F, 0.80F);
        // Sizes differ per element. Under spirit()'s 80% rule, the fire spirit's eye sits at 0.64
        // and the nature spirit's at 1.04.
        WATER_SPIRIT    = spirit("water_spirit",      ElementSpirit.WATER, 0.55F, 0.95F);
        LIGHTNING_SPIRIT = spirit("lightning_spirit", ElementSpirit.LIGHTNING, 0.50F, 1.10F);
        LIFE_SPIRIT     = spirit("life_spirit",       ElementSpirit.LIFE, 0.50F, 0.90F);
        NATURE_SPIRIT   = spirit("nature_spirit",     ElementSpirit.NATURE, 0.50F, 1.30F);
        // The earth spirit is the widest variant at 0.80. Every variant shares the same
        // attributes, so width and height are the only type-level differences besides the serial.
        EARTH_SPIRIT    = spirit("earth_spirit",      ElementSpirit.EARTH, 0.80F, 1.00F);
        LIGHT_SPIRIT    = spirit("light_spirit",      ElementSpirit.LIGHT, 0.50F, 1.20F);
        DARK_SPIRIT     = spirit("dark_spirit",       ElementSpirit.DARK, 0.55F, 1.20F);
        WIND_SPIRIT     = spirit("wind_spirit",       ElementSpirit.WIND, 0.60F, 1.20F);

        // Zombie variants, all on vanilla zombie attributes.
        JUNGLE_ZOMBIE = living("jungle_zombie", EntityType.Builder.<dev.anthony.mineversity.entity.ClimateZombie>of(
                        dev.anthony.mineversity.entity.ClimateZombie::new,
                        MobCategory.MONSTER)
                        .sized(0.6F, 1.95F).eyeHeight(1.74F)
                        .clientTrackingRange(8).updateInterval(3),
                net.minecraft.world.entity.monster.zombie.Zombie.createAttributes());
        // Identical to JUNGLE_ZOMBIE apart from the id, with eye height 1.74 on a 1.95-tall body.
        ICE_ZOMBIE = living("ice_zombie", EntityType.Builder.<dev.anthony.mineversity.entity.ClimateZombie>of(
                        dev.anthony.mineversity.entity.ClimateZombie::new,
                        MobCategory.MONSTER)
                        .sized(0.6F, 1.95F).eyeHeight(1.74F)
                        .clientTrackingRange(8).updateInterval(3),
                net.minecraft.world.entity.monster.zombie.Zombie.createAttributes());
        // A separate CorpseZombie class, but the same box, eye height and vanilla zombie
        // attributes as the climate zombies.
        CORPSE_ZOMBIE = living("corpse_zombie", EntityType.Builder.<dev.anthony.mineversity.entity.CorpseZombie>of(
                        dev.anthony.mineversity.entity.CorpseZombie::new, MobCategory.MONSTER)
                        .sized(0.6F, 1.95F).eyeHeight(1.74F)
                        .clientTrackingRange(8).updateInterval(3),
                net.minecraft.world.entity.monster.zombie.Zombie.createAttributes());

        // Post-Dragon Elementals
        RIMESHARD = postDragon("rimeshard", PostDragonElemental.Element.ICE,      true,  1.2F, 1.4F, 4.0, 0.25, false);
        // After the element come flier, width, height, damage, speed and fireImmune. Rimeshard and
        // lamplurk are the two fliers, and lamplurk is the taller at 2.1.
        LAMPLURK  = postDragon("lamplurk",  PostDragonElemental.Element.DARK,     true,  0.8F, 2.1F, 5.0, 0.25, false);
        STITCHSACK= postDragon("stitchsack",PostDragonElemental.Element.CURSE,    false, 0.8F, 1.7F, 4.0, 0.23, false);
        VOLTLOP   = postDragon("voltlop",   PostDragonElemental.Element.ELECTRIC, false, 0.6F, 1.6F, 4.0, 0.30, false);
        GUSTHULL  = postDragon("gusthull",  PostDragonElemental.Element.WATER,    false, 1.0F, 1.6F, 5.0, 0.22, false);
        // The kilnback has the most damage (6.0) and the lowest speed (0.20) of the six, and it
        // alone passes fireImmune as true.
        KILNBACK  = postDragon("kilnback",  PostDragonElemental.Element.FIRE,     false, 1.4F, 2.1F, 6.0, 0.20, true);

        // 14 elemental Nether bosses.
        // name, element, flier, w, h, hp, atk, spd, color, lavaSpawn
        MASKMAW_LEVIATHAN = netherBoss("maskmaw_leviathan", Element.VOID,    true,  4.0F, 2.4F, 600.0, 14.0, 0.30, BossEvent.BossBarColor.PURPLE, true);
        // All 14 bosses go through netherBoss(), which always sets fire immunity. The five fliers
        // run at speed 0.30 and the nine ground bosses at 0.26.
        SCARFHOOD_GREMLIN = netherBoss("scarfhood_gremlin", Element.FROST,   false, 1.0F, 2.5F, 320.0, 10.0, 0.26, BossEvent.BossBarColor.BLUE,   false);
        SOULPIKE_LANCER   = netherBoss("soulpike_lancer",   Element.SOUL,    false, 0.9F, 3.4F, 400.0, 10.0, 0.26, BossEvent.BossBarColor.BLUE,   false);
        STORMMANE_REVENANT= netherBoss("stormmane_revenant",Element.STORM,   false, 1.2F, 3.6F, 450.0, 13.0, 0.26, BossEvent.BossBarColor.PURPLE, false);
        GALECLOAK_DUELIST = netherBoss("galecloak_duelist", Element.WIND,    false, 0.9F, 3.3F, 380.0, 10.0, 0.26, BossEvent.BossBarColor.PINK,   false);
        TASSELCROWN_WRAITH= netherBoss("tasselcrown_wraith",Element.BLIGHT,  true,  1.2F, 3.4F, 380.0, 10.0, 0.30, BossEvent.BossBarColor.GREEN,  false);
        MANTID_SOVEREIGN  = netherBoss("mantid_sovereign",  Element.BLADE,   false, 1.0F, 3.5F, 420.0, 10.0, 0.26, BossEvent.BossBarColor.GREEN,  false);
        // One of three lava-spawning bosses, with MASKMAW_LEVIATHAN and INKVEIL_DRIFTER. Those
        // three get IN_LAVA placement and NetherBoss::checkLava.
        SPINECOIL_WYRM    = netherBoss("spinecoil_wyrm",    Element.MAGMA,   false, 2.4F, 3.4F, 550.0, 13.0, 0.26, BossEvent.BossBarColor.YELLOW, true);
        ANTLERED_ABBOT    = netherBoss("antlered_abbot",    Element.RADIANCE,false, 1.1F, 3.9F, 480.0, 12.0, 0.26, BossEvent.BossBarColor.WHITE,  false);
        PLUMED_BANSHEE    = netherBoss("plumed_banshee",    Element.SONIC,   true,  1.0F, 3.2F, 400.0, 10.0, 0.30, BossEvent.BossBarColor.RED,    false);
        // At 4.1, the tallest of the bosses.
        INKVEIL_DRIFTER   = netherBoss("inkveil_drifter",   Element.ABYSS,   true,  1.0F, 4.1F, 420.0, 10.0, 0.30, BossEvent.BossBarColor.PURPLE, true);
        HUNDREDGRIN_MASS  = netherBoss("hundredgrin_mass",  Element.MADNESS, false, 2.2F, 2.8F, 520.0, 12.0, 0.26, BossEvent.BossBarColor.PINK,   false);
        HORNED_MASKREAVER = netherBoss("horned_maskreaver", Element.BLOOD,   false, 1.0F, 3.6F, 460.0, 12.0, 0.26, BossEvent.BossBarColor.RED,    false);
        // Health runs from 320 for SCARFHOOD_GREMLIN to 600 for MASKMAW_LEVIATHAN, which also has
        // the highest attack at 14.0.
        PRISMWING_FAE     = netherBoss("prismwing_fae",     Element.PRISM,   true,  0.9F, 3.0F, 360.0, 10.0, 0.30, BossEvent.BossBarColor.WHITE,  false);
        THROWN_BOSS_SWORD = register("thrown_boss_sword",
                EntityType.Builder.<dev.anthony.mineversity.entity.boss.ThrownBossSword>of(
                                dev.anthony.mineversity.entity.boss.ThrownBossSword::new, MobCategory.MISC)
                        .noLootTable().sized(0.5F, 0.5F).fireImmune()
                        .clientTrackingRange(4).updateInterval(20));

        // The lion and the three elementals after it are registered with plain register(). Their
        // attributes and placements come in a batch further down, after the Oilsteel types.
        SOLMANE_LION = register("solmane_lion", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.SolmaneLion>of(
                        dev.anthony.mineversity.entity.elemental.SolmaneLion::new, MobCategory.MONSTER)
                .sized(1.4F, 1.9F).clientTrackingRange(10).updateInterval(3));

        CORSAIR_DRAKE = register("corsair_drake", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.CorsairDrake>of(
                        dev.anthony.mineversity.entity.elemental.CorsairDrake::new, MobCategory.MONSTER)
                .sized(0.9F, 2.0F).fireImmune().clientTrackingRange(10).updateInterval(3));
        CINDERBACK_STEGOSAUR = register("cinderback_stegosaur", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.CinderbackStegosaur>of(
                        dev.anthony.mineversity.entity.elemental.CinderbackStegosaur::new, MobCategory.MONSTER)
                .sized(1.8F, 2.0F).fireImmune().clientTrackingRange(10).updateInterval(3));
        // A 1.0 by 0.9 MONSTER. Its attributes and its in-water placement are added later in the
        // batch.
        FERROFIN = register("ferrofin", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.Ferrofin>of(
                        dev.anthony.mineversity.entity.elemental.Ferrofin::new, MobCategory.MONSTER)
                .sized(1.0F, 0.9F).clientTrackingRange(8).updateInterval(3));
        OIL_SLICK = register("oil_slick", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.OilSlick>of(
                        dev.anthony.mineversity.entity.elemental.OilSlick::new, MobCategory.MISC)
                .noLootTable().sized(2.5F, 0.4F).fireImmune().clientTrackingRange(8).updateInterval(10));
        OIL_GLOB = register("oil_glob", EntityType.Builder.<dev.anthony.mineversity.entity.elemental.OilGlob>of(
                        dev.anthony.mineversity.entity.elemental.OilGlob::new, MobCategory.MISC)
                .noLootTable().sized(0.4F, 0.4F).clientTrackingRange(6).updateInterval(2));
        // Same box, tracking and loot settings as OIL_GLOB, except it syncs every 10 ticks rather
        // than every 2.
        SLUDGE_GLOB = register("sludge_glob", EntityType.Builder.<SludgeGlob>of(
                        SludgeGlob::new, MobCategory.MISC)
                .noLootTable().sized(0.4F, 0.4F).clientTrackingRange(6).updateInterval(10));
        // Sets no update interval, so the builder's default applies. Its attributes are registered
        // on the next line.
        BILGEMAW = register("bilgemaw", EntityType.Builder.<dev.anthony.mineversity.entity.boss.Bilgemaw>of(
                        dev.anthony.mineversity.entity.boss.Bilgemaw::new, MobCategory.MONSTER)
                .sized(1.95F, 2.2F).clientTrackingRange(10));
        FabricDefaultAttributeRegistry.register(BILGEMAW, dev.anthony.mineversity.entity.boss.Bilgemaw.createAttributes());
        // 3.5 by 3.2, tracked from 12 chunks and fire immune. Its attributes are attached only
        // after ANCHOR_HARPOON and DEPTH_CHARGE are registered.
        OILSTEEL_BOSS = register("oilsteel_boss", EntityType.Builder.<dev.anthony.mineversity.entity.boss.OilsteelBoss>of(
                        dev.anthony.mineversity.entity.boss.OilsteelBoss::new, MobCategory.MONSTER)
                .sized(3.5F, 3.2F).clientTrackingRange(12).fireImmune());
        ANCHOR_HARPOON = register("anchor_harpoon", EntityType.Builder.<dev.anthony.mineversity.entity.boss.AnchorHarpoon>of(
                        dev.anthony.mineversity.entity.boss.AnchorHarpoon::new, MobCategory.MISC)
                .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).noLootTable());
        // Registered under the id oilsteel_depth_charge, which differs from the field name, so any
        // lookup by id must use that string.
        DEPTH_CHARGE = register("oilsteel_depth_charge", EntityType.Builder.<dev.anthony.mineversity.entity.boss.DepthCharge>of(
                        dev.anthony.mineversity.entity.boss.DepthCharge::new, MobCategory.MISC)
                .sized(0.6F, 0.6F).clientTrackingRange(8).noLootTable());
        FabricDefaultAttributeRegistry.register(OILSTEEL_BOSS, dev.anthony.mineversity.entity.boss.OilsteelBoss.createAttributes());
        // Starts from vanilla Monster.createMonsterAttributes and overrides health 30, attack 6,
        // speed 0.32, follow range 24 and step height 1.0, so the lion steps up full blocks while
        // walking.
        FabricDefaultAttributeRegistry.register(SOLMANE_LION, net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 30.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 6.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.32)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 24.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT, 1.0));
        // 28 health, 5 attack and speed 0.27. It keeps the default step height, unlike the lion
        // and the stegosaur.
        FabricDefaultAttributeRegistry.register(CORSAIR_DRAKE, net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 28.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 5.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.27)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 24.0));
        // Adds armor 6 and knockback resistance 0.6 on top of 40 health. This is the highest
        // health in the batch, with the lowest speed at 0.22.
        FabricDefaultAttributeRegistry.register(CINDERBACK_STEGOSAUR, net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 40.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 7.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.22)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, 6.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT, 1.0));
        // Movement speed is 1.6, far above the 0.22 to 0.32 of the land elementals in this batch.
        FabricDefaultAttributeRegistry.register(FERROFIN, net.minecraft.world.entity.monster.Monster.createMonsterAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 20.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 4.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 1.6)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 20.0));
        net.minecraft.world.entity.SpawnPlacements.register(SOLMANE_LION,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        net.minecraft.world.entity.SpawnPlacements.register(CORSAIR_DRAKE,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        net.minecraft.world.entity.SpawnPlacements.register(CINDERBACK_STEGOSAUR,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::checkMonsterSpawnRules);
        // IN_WATER placement on OCEAN_FLOOR, like GLURK, so Ferrofin::checkSpawn sees candidate
        // heights measured from the sea bed.
        net.minecraft.world.entity.SpawnPlacements.register(FERROFIN,
                net.minecraft.world.entity.SpawnPlacementTypes.IN_WATER,
                net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR,
                Ferrofin::checkSpawn);

        // The twelve disciples: id, health and signature move per disciple.
        DISCIPLE_AUREL = register("disciple_aurel", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_aurel",
                                240, new dev.anthony.mineversity.entity.disciple.DiscipleMove.JudgementCleave()),
                        MobCategory.CREATURE).sized(0.8F, 3.6F).clientTrackingRange(10).updateInterval(3));
        // Each lambda builds a Disciple with its id, its health and a new DiscipleMove object, so
        // no two entities share a move instance. The id string repeats the registry id given to
        // register().
        DISCIPLE_SERAPHINE = register("disciple_seraphine", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_seraphine",
                                180, new dev.anthony.mineversity.entity.disciple.DiscipleMove.HaloReturn()),
                        MobCategory.CREATURE).sized(0.6F, 3.2F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_CASSIUS = register("disciple_cassius", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_cassius",
                                200, new dev.anthony.mineversity.entity.disciple.DiscipleMove.Sunpierce()),
                        MobCategory.CREATURE).sized(0.6F, 3.7F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_OZMUND = register("disciple_ozmund", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_ozmund",
                                230, new dev.anthony.mineversity.entity.disciple.DiscipleMove.SanctifyingSmoke()),
                        MobCategory.CREATURE).sized(1.0F, 2.9F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_MIREL = register("disciple_mirel", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_mirel",
                                170, new dev.anthony.mineversity.entity.disciple.DiscipleMove.BindingRosary()),
                        MobCategory.CREATURE).sized(0.7F, 3.3F).clientTrackingRange(10).updateInterval(3));
        // HALDOR and GIDEON share the top health of 250. TOBIAS and RIN share the lowest, 150.
        DISCIPLE_HALDOR = register("disciple_haldor", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_haldor",
                                250, new dev.anthony.mineversity.entity.disciple.DiscipleMove.BastionCharge()),
                        MobCategory.CREATURE).sized(0.9F, 3.4F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_YSOLDE = register("disciple_ysolde", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_ysolde",
                                170, new dev.anthony.mineversity.entity.disciple.DiscipleMove.DawnBeam()),
                        MobCategory.CREATURE).sized(0.6F, 3.6F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_VESPER = register("disciple_vesper", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_vesper",
                                200, new dev.anthony.mineversity.entity.disciple.DiscipleMove.VesperHarvest()),
                        MobCategory.CREATURE).sized(0.6F, 3.8F).clientTrackingRange(10).updateInterval(3));
        // The shortest disciple at 2.6, with 150 health and the TriuneVolley move.
        DISCIPLE_TOBIAS = register("disciple_tobias", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_tobias",
                                150, new dev.anthony.mineversity.entity.disciple.DiscipleMove.TriuneVolley()),
                        MobCategory.CREATURE).sized(0.6F, 2.6F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_GIDEON = register("disciple_gideon", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_gideon",
                                250, new dev.anthony.mineversity.entity.disciple.DiscipleMove.TollOfDawn()),
                        MobCategory.CREATURE).sized(1.0F, 3.8F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_RIN = register("disciple_rin", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_rin",
                                150, new dev.anthony.mineversity.entity.disciple.DiscipleMove.FlickerStep()),
                        MobCategory.CREATURE).sized(0.6F, 2.8F).clientTrackingRange(10).updateInterval(3));
        DISCIPLE_ELARA = register("disciple_elara", EntityType.Builder.<dev.anthony.mineversity.entity.disciple.Disciple>of(
                        (t, l) -> new dev.anthony.mineversity.entity.disciple.Disciple(t, l, "disciple_elara",
                                160, new dev.anthony.mineversity.entity.disciple.DiscipleMove.PrismLitany()),
                        MobCategory.CREATURE).sized(0.6F, 3.0F).clientTrackingRange(10).updateInterval(3));
        // Each health passed to attributes(...) repeats the value given in the constructor above,
        // from 240 for aurel through 160 for elara. Changing a disciple's health means editing
        // both places.
        FabricDefaultAttributeRegistry.register(DISCIPLE_AUREL, dev.anthony.mineversity.entity.disciple.Disciple.attributes(240).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_SERAPHINE, dev.anthony.mineversity.entity.disciple.Disciple.attributes(180).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_CASSIUS, dev.anthony.mineversity.entity.disciple.Disciple.attributes(200).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_OZMUND, dev.anthony.mineversity.entity.disciple.Disciple.attributes(230).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_MIREL, dev.anthony.mineversity.entity.disciple.Disciple.attributes(170).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_HALDOR, dev.anthony.mineversity.entity.disciple.Disciple.attributes(250).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_YSOLDE, dev.anthony.mineversity.entity.disciple.Disciple.attributes(170).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_VESPER, dev.anthony.mineversity.entity.disciple.Disciple.attributes(200).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_TOBIAS, dev.anthony.mineversity.entity.disciple.Disciple.attributes(150).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_GIDEON, dev.anthony.mineversity.entity.disciple.Disciple.attributes(250).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_RIN, dev.anthony.mineversity.entity.disciple.Disciple.attributes(150).build());
        FabricDefaultAttributeRegistry.register(DISCIPLE_ELARA, dev.anthony.mineversity.entity.disciple.Disciple.attributes(160).build());
        // Disciple.spawn is called for each type with its id only after that type's attributes are
        // registered. The id string again repeats the registry id.
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_AUREL, "disciple_aurel");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_SERAPHINE, "disciple_seraphine");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_CASSIUS, "disciple_cassius");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_OZMUND, "disciple_ozmund");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_MIREL, "disciple_mirel");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_HALDOR, "disciple_haldor");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_YSOLDE, "disciple_ysolde");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_VESPER, "disciple_vesper");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_TOBIAS, "disciple_tobias");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_GIDEON, "disciple_gideon");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_RIN, "disciple_rin");
        dev.anthony.mineversity.entity.disciple.Disciple.spawn(DISCIPLE_ELARA, "disciple_elara");

        // The Spider Queen boss and her web shot.
        SPIDER_QUEEN = register("spider_queen", EntityType.Builder.<dev.anthony.mineversity.entity.boss.SpiderQueen>of(
                        dev.anthony.mineversity.entity.boss.SpiderQueen::new, MobCategory.MONSTER)
                .sized(2.2F, 1.4F).eyeHeight(0.9F).clientTrackingRange(10));
        // A wide, low 2.2 by 1.4 boss with eye height 0.9. It sets no update interval, and its
        // attributes come from its own class.
        FabricDefaultAttributeRegistry.register(SPIDER_QUEEN,
                dev.anthony.mineversity.entity.boss.SpiderQueen.createAttributes());
        // The web projectile is synced every 10 ticks.
        SPIDER_QUEEN_WEB = register("spider_queen_web", EntityType.Builder.<dev.anthony.mineversity.entity.boss.SpiderQueenWeb>of(
                        dev.anthony.mineversity.entity.boss.SpiderQueenWeb::new, MobCategory.MISC)
                .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(10));

        // TinyBugs, FrontierFolk and RemodelMobs run last, when every field above except possibly
        // the four guarded ones has been assigned.
        dev.anthony.mineversity.entity.tiny.TinyBugs.register();
        dev.anthony.mineversity.frontier.FrontierFolk.register();
        dev.anthony.mineversity.frontier.RemodelMobs.register();
    }

    /** The spirit type for a given element serial; out-of-range serials wrap around. */
    public static net.minecraft.world.entity.EntityType<ElementSpirit> spirit(int serial) {
        // floorMod keeps the result in 0 to COUNT−1 even for negative input. For example,
        // floorMod(−1, COUNT) is COUNT−1, while −1 % COUNT would be −1. floorMod(COUNT, COUNT) is
        // 0.
        return switch (Math.floorMod(serial, ElementSpirit.COUNT)) {
            // Case labels are the ElementSpirit constants, compared against the wrapped value. The
            // switch returns whatever the field holds, so it is null before init() has assigned
            // the spirits.
            case ElementSpirit.FIRE -> FIRE_SPIRIT;
            case ElementSpirit.WATER -> WATER_SPIRIT;
            case ElementSpirit.LIGHTNING -> LIGHTNING_SPIRIT;
            case ElementSpirit.LIFE -> LIFE_SPIRIT;
            case ElementSpirit.NATURE -> NATURE_SPIRIT;
            case ElementSpirit.EARTH -> EARTH_SPIRIT;
            case ElementSpirit.LIGHT -> LIGHT_SPIRIT;
            case ElementSpirit.DARK -> DARK_SPIRIT;
            // Any wrapped value that matches none of the eight constants above lands here and
            // returns WIND_SPIRIT.
            default -> WIND_SPIRIT;
        };
    }

    /** Register one element-spirit variant with its own id and size. Eye height is 80% of height. */
    private static net.minecraft.world.entity.EntityType<ElementSpirit> spirit(String id, int serial, float w, float h) {
        // The lambda captures serial, so every entity of this type is constructed with the same
        // element. Because living() is used, an existing id returns that type, and this builder is
        // dropped.
        return living(id, EntityType.Builder.<ElementSpirit>of((t, l) -> new ElementSpirit(t, l, serial),
                        MobCategory.MONSTER)
                        .sized(w, h)
                        .eyeHeight(h * 0.80F)
                        .fireImmune()
                        .clientTrackingRange(10)
                        .updateInterval(3),
                ElementSpirit.createAttributes());
    }

    /** Register one dinosaur species on the shared {@link Dinosaur} class. */
    private static net.minecraft.world.entity.EntityType<Dinosaur> dinosaur(
            String id, float w, float h, double hp, double speed, double atk) {
        // Every species shares Dinosaur::new and the CREATURE category. hp, speed and atk go only
        // into Dinosaur.attributes, so the entity itself receives no species value from here.
        return living(id, EntityType.Builder.<Dinosaur>of(
                        Dinosaur::new, MobCategory.CREATURE)
                .sized(w, h).clientTrackingRange(10).updateInterval(3),
                Dinosaur.attributes(hp, speed, atk));
    }

    /** Register a horse-sized riding type with base horse attributes. */
    private static net.minecraft.world.entity.EntityType<dev.anthony.mineversity.entity.SparkleHorse> horse(String id) {
        // The box is fixed at 1.3964844 by 1.6 with eye height 1.52 and a rider point at 1.44375,
        // the same values NIGHTMARE uses. Attributes are vanilla
        // AbstractHorse.createBaseHorseAttributes.
        return living(id, EntityType.Builder.<dev.anthony.mineversity.entity.SparkleHorse>of(
                        dev.anthony.mineversity.entity.SparkleHorse::new, MobCategory.CREATURE)
                .sized(1.3964844F, 1.6F).eyeHeight(1.52F).passengerAttachments(1.44375F)
                .clientTrackingRange(10),
                net.minecraft.world.entity.animal.equine.AbstractHorse.createBaseHorseAttributes());
    }

    /** Register an elemental blaze type with its default attributes. */
    private static net.minecraft.world.entity.EntityType<ElementalBlaze> blaze(String id, float w, float h) {
        // Uses plain register() with no existence check, unlike living(). Every blaze is a
        // 10-chunk-tracked MONSTER synced every 3 ticks.
        var type = register(id, EntityType.Builder.<ElementalBlaze>of(ElementalBlaze::new, MobCategory.MONSTER)
                .sized(w, h).clientTrackingRange(10).updateInterval(3));
        // Each blaze type gets its own call, but all four receive the same
        // ElementalBlaze.createAttributes().
        FabricDefaultAttributeRegistry.register(type,
                ElementalBlaze.createAttributes());
        // Returns the new type so the caller can also register a spawn placement on it, as init()
        // does for BLIZZ and STIZZ.
        return type;
    }

    /** Register a living type with its default attributes; if a type with this id is already
     *  registered, return that one instead. */
    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity> net.minecraft.world.entity.EntityType<T> living(
            String id, EntityType.Builder<T> builder, net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attrs) {
        // Builds the same namespaced id that register() will use, so the existence check and the
        // registration agree on the key.
        net.minecraft.resources.Identifier key = Mineversity.id(id);
        // When the id exists, the registered type is returned through an unchecked cast. Generics
        // are erased, so it must already create T. The builder and attrs are ignored, and no
        // attributes are added from here.
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(key)) return (EntityType<T>) BuiltInRegistries.ENTITY_TYPE.getValue(key);
        // Otherwise the builder is built and registered under the same id.
        var type = register(id, builder);
        // Attributes are attached only to a type this call created.
        FabricDefaultAttributeRegistry.register(type, attrs);
        return type;
    }

    /** Register a Nether boss with its attributes and spawn placement. */
    private static net.minecraft.world.entity.EntityType<NetherBoss> netherBoss(String id,
            dev.anthony.mineversity.entity.boss.Element element, boolean flier, float w, float h,
            double hp, double atk, double spd, net.minecraft.world.BossEvent.BossBarColor color,
            boolean lavaSpawn) {
        // The lambda captures element, flier, id and bar colour, so every entity of the type is
        // built with the same boss settings. hp, atk and spd go only into the attribute set.
        var type = register(id, EntityType.Builder.<NetherBoss>of((t, l) -> new NetherBoss(t, l, element, flier, id, color),
                        MobCategory.MONSTER)
                .sized(w, h).fireImmune().clientTrackingRange(10).updateInterval(3));
        // NetherBoss.attrs receives the flier flag along with health, attack and speed. For
        // example, MASKMAW_LEVIATHAN passes 600, 14.0, 0.30 and true.
        FabricDefaultAttributeRegistry.register(type,
                dev.anthony.mineversity.entity.boss.NetherBoss.attrs(hp, atk, spd, flier));
        // lavaSpawn picks both the placement type and the predicate together. True gives IN_LAVA
        // with checkLava, as for SPINECOIL_WYRM; false gives ON_GROUND with checkGround, as for
        // SCARFHOOD_GREMLIN.
        net.minecraft.world.entity.SpawnPlacements.register(type,
                lavaSpawn ? net.minecraft.world.entity.SpawnPlacementTypes.IN_LAVA
                        : net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                lavaSpawn ? dev.anthony.mineversity.entity.boss.NetherBoss::checkLava
                        : dev.anthony.mineversity.entity.boss.NetherBoss::checkGround);
        return type;
    }

    /** Register a Post-Dragon Elemental with its attributes and spawn placement. */
    private static net.minecraft.world.entity.EntityType<PostDragonElemental> postDragon(
            String id, PostDragonElemental.Element element, boolean flier,
            float width, float height, double damage, double speed, boolean fireImmune) {
        // Kept in a variable, not chained into register(), so fire immunity can be added on a
        // condition before the type is built.
        EntityType.Builder<PostDragonElemental> builder = EntityType.Builder
                .<PostDragonElemental>of((t, l) -> new PostDragonElemental(t, l, element, flier, id),
                        MobCategory.MONSTER)
                .sized(width, height)
                .clientTrackingRange(8)
                .updateInterval(3);
        // The builder is changed in place, so the result of fireImmune() need not be kept. It must
        // run before register() builds the type.
        if (fireImmune) builder.fireImmune();
        // Plain register() with no existence check, so each post-dragon id is expected to be new.
        var type = register(id, builder);
        // The attribute set comes from damage, speed and the flier flag. For example, VOLTLOP
        // passes 4.0, 0.30 and false.
        FabricDefaultAttributeRegistry.register(type,
                PostDragonElemental.createAttributes(damage, speed, flier));
        // Every post-dragon elemental, fliers included, gets ON_GROUND placement with
        // PostDragonElemental::checkSpawnRules.
        net.minecraft.world.entity.SpawnPlacements.register(type,
                net.minecraft.world.entity.SpawnPlacementTypes.ON_GROUND,
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PostDragonElemental::checkSpawnRules);
        return type;
    }


    /**
     * Every type in this class passes through here. The id is namespaced by Mineversity.id, and
     * the generic T carries the entity class through to the returned EntityType<T>.
     */
    private static <T extends Entity> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        // A key in the vanilla ENTITY_TYPE registry. The same key is both passed to the builder
        // and used for registration.
        ResourceKey<EntityType<?>> key =
                ResourceKey.create(Registries.ENTITY_TYPE, Mineversity.id(id));
        // builder.build(key) gives the type its own id. Registry.register returns the type it
        // stored, which init() assigns to each field.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
