/*
 * Builds and registers the planet's blocks from the pipe-separated TABLE text block when init()
 * runs, and publishes them through BY_ID, get() and a few static fields. place() first checks for
 * ids that need a dedicated class or custom properties, and falls back to byModel(), which picks a
 * block class from the model column. Both paths register through add() and may also record the
 * block in CUTOUT or RESONANT. Stairs rows are held back until every other row is built, so base()
 * can find the block a stair copies. The two block entity types are registered last, because they
 * need HOMING_BEACON and the full RESONANT list, which exist only after all rows are placed.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.ashkettle.AshkettleBlocks;
import dev.anthony.mineversity.chitterdeep.ChitterdeepBlocks;
import dev.anthony.mineversity.nimbrel.NimbrelBlocks;
import dev.anthony.mineversity.planet.ChoirglassListener;
import dev.anthony.mineversity.planet.HomingBeaconBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

/**
 * Builds the planet blocks from a table: each line is id|model|lightLevel.
 * Stairs are registered after all other blocks, so their base block already
 * exists. Form-specific blocks keep their dedicated classes; the rest is
 * built from the model column.
 */
public final class PlanetBlocks {
  /**
   * Maps each table id to its registered block, in table order except that every stairs row comes
   * after all other rows. It stays empty until init() has run.
   */
  public static final Map<String, Block> BY_ID = new LinkedHashMap<>();

  /** Choirglass blocks that share the listener block entity. */
  public static final List<Block> RESONANT = new ArrayList<>();
  /** Plants, veins and crystals collected through cut(). */
  public static final List<Block> CUTOUT = new ArrayList<>();

  private PlanetBlocks() {
  }

  /**
   * Returns null for an id that was never placed, including every id before init() runs.
   */
  public static Block get(String id) {
    return BY_ID.get(id);
  }

  public static void init() {
    // Holds the parsed stairs rows for the second pass. Example: loamstone_brick_stairs comes
    // before loamstone_bricks in the table, so building it in place would leave base() with
    // nothing to find, and it would fall back to stone.
    List<String[]> stairs = new ArrayList<>();
    // The text block ends with a newline, but String.split drops trailing empty strings, and the
    // blank check below catches any other empty lines.
    for (String line : TABLE.split("\n")) {
      String trimmed = line.trim();
      if (trimmed.isEmpty() || trimmed.startsWith("#")) {
        continue;
      }
      // The pipe is escaped because split takes a regex, and a bare "|" would split between every
      // character. Any columns after the third are ignored.
      String[] parts = trimmed.split("\\|");
      // A row with fewer than three columns is skipped without an error. The STEAM_VENT and
      // CLOUD_BLOCK ids are never built here even if a row names them, so get() returns null for
      // them.
      if (parts.length < 3 || STEAM_VENT.equals(parts[0]) || CLOUD_BLOCK.equals(parts[0])) {
        continue;
      }
      if ("stairs".equals(parts[1])) {
        stairs.add(parts);
      } else {
        // A third column that is not an integer throws NumberFormatException here, which stops
        // init() with the earlier rows already registered.
        place(parts[0], parts[1], Integer.parseInt(parts[2]));
      }
    }
    // Deferred stairs are placed in their table order, after every non-stairs block is in BY_ID.
    for (String[] parts : stairs) {
      place(parts[0], parts[1], Integer.parseInt(parts[2]));
    }
    // HOMING_BEACON is assigned inside place() during the loop above, so this has to come after
    // the loop. The table must contain the homing_beacon row, because Set.of rejects a null
    // element.
    HOMING_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
        Mineversity.id("homing_beacon"),
        new BlockEntityType<>(HomingBeaconBlock.Beacon::new, Set.of(HOMING_BEACON)));
    // CHOIR_BE is registered only if some block went through resonant(); otherwise it stays null.
    // Set.copyOf takes a snapshot, so blocks added to RESONANT afterwards are not covered by the
    // type.
    if (!RESONANT.isEmpty()) {
      CHOIR_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
          Mineversity.id("choirglass_cluster"),
          new BlockEntityType<>(ChoirglassListener::new,
              java.util.Set.copyOf(RESONANT)));
    }
  }

  /** Set once registered, so behaviors can hang off a specific block. */
  public static Block HOMING_BEACON;
  /**
   * Assigned by place() when the drift_tendril row is built; null before init().
   */
  public static Block DRIFT_TENDRIL;
  public static Block DRIFT_TENDRIL_PLANT;
  /**
   * Assigned from the brood_egg_sac row by place().
   */
  public static Block BROOD_EGG;
  /**
   * Both block entity types are assigned by init() after every table row is placed.
   */
  public static BlockEntityType<HomingBeaconBlock.Beacon> HOMING_BE;
  public static BlockEntityType<ChoirglassListener> CHOIR_BE;

  /**
   * The id is matched first. Id-specific cases ignore the model column, and some also ignore the
   * table's light. For example, lure_bulb is listed as cube_all with light 12, but it is built as
   * a Cross with a fixed plant(12). Only ids with no case here go on to byModel().
   */
  private static void place(String id, String model, int light) {
    Block block = switch (id) {
      case "beat_tile" -> add(id, PlanetForms.Beat::new, stone(light));
      case "gut_wall" -> add(id, Block::new, BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_RED).sound(SoundType.WART_BLOCK)
          .strength(1.0F));
      // The lamp's light follows its LIT state: 15 when lit, otherwise 0. The table's 15 is not
      // read here.
      case "lure_lamp" -> add(id, PlanetForms.Lure::new,
          stone(0).lightLevel(state -> state.getValue(PlanetForms.LIT) ? 15 : 0));
      case "lure_bulb" -> cut(add(id, PlanetForms.Cross::new, plant(12)));
      // Both ids become ResonantCube with glass properties and are recorded in RESONANT but not in
      // CUTOUT.
      case "choirglass", "budding_choirglass" ->
          resonant(add(id, PlanetForms.ResonantCube::new, glass(light)));
      // Unlike stone(), this sets lightLevel even when the table value is 0.
      case "corona_glass" -> add(id, Block::new, BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_ORANGE).sound(SoundType.GLASS)
          .strength(0.3F).lightLevel(state -> light));
      case "homing_beacon" -> {
        // Kept in a static field so init() can bind the homing block entity type to this exact
        // block. Its light is fixed at 10, and IMMOVEABLE stops pistons from moving it.
        HOMING_BEACON = add(id, HomingBeaconBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE)
                .strength(1.5F, 6.0F).sound(SoundType.METAL)
                .lightLevel(state -> 10).noOcclusion()
                .pushReaction(net.minecraft.world.level.material.PushReaction.IMMOVEABLE));
        yield HOMING_BEACON;
      }
      case "cloudmoss_carpet" -> add(id, CarpetBlock::new, plant(light));
      // Both vein ids share the Vein class and the table's light level.
      case "rot_vein", "brood_vein" -> cut(add(id, PlanetForms.Vein::new, plant(light)));
      case "pheromone_trail" -> cut(add(id, PlanetForms.Trail::new, plant(light)));
      case "drift_tendril" -> {
        // Head and body both use a fixed light of 10 and are kept in fields for code that must
        // tell the two blocks apart.
        DRIFT_TENDRIL = cut(add(id, PlanetForms.TendrilHead::new, plant(10)));
        yield DRIFT_TENDRIL;
      }
      case "drift_tendril_plant" -> {
        DRIFT_TENDRIL_PLANT = cut(add(id, PlanetForms.TendrilBody::new, plant(10)));
        yield DRIFT_TENDRIL_PLANT;
      }
      case "null_bloom" -> cut(add(id, NimbrelBlocks.Bloom::new, plant(light)));
      case "brood_egg_sac" -> {
        BROOD_EGG = add(id, PlanetForms.Egg::new, stone(light));
        yield BROOD_EGG;
      }
      case "rime_icicle" -> cut(add(id, ChitterdeepBlocks.Rime::new, plant(light)));
      // The two floats match the pairs vanilla uses for its amethyst cluster and buds: 7/3 for a
      // full cluster, and 3/4, 4/3 and 5/3 for the small, medium and large buds below.
      case "glowspore_cluster", "starlight_shard_cluster" ->
          cut(add(id, p -> new AmethystClusterBlock(7.0F, 3.0F, p), cluster(light)));
      case "small_starlight_shard_bud" ->
          cut(add(id, p -> new AmethystClusterBlock(3.0F, 4.0F, p), cluster(light)));
      case "medium_starlight_shard_bud" ->
          cut(add(id, p -> new AmethystClusterBlock(4.0F, 3.0F, p), cluster(light)));
      case "large_starlight_shard_bud" ->
          cut(add(id, p -> new AmethystClusterBlock(5.0F, 3.0F, p), cluster(light)));
      // CRUST is a compile-time constant, so it can serve as a case label next to the literal.
      // Both crust ids share the Crust class and stone properties.
      case PlanetBlocks.CRUST, "slag_crust_cracking" ->
          add(id, AshkettleBlocks.Crust::new, stone(light));
      // Each choirglass cluster and bud passes through add(), then resonant(), then cut(), so it
      // ends up in both RESONANT and CUTOUT.
      case "choirglass_cluster" ->
          cut(resonant(add(id, p -> new PlanetForms.Resonant(7.0F, 3.0F, p), cluster(light))));
      case "small_choirglass_bud" ->
          cut(resonant(add(id, p -> new PlanetForms.Resonant(3.0F, 4.0F, p), cluster(light))));
      case "medium_choirglass_bud" ->
          cut(resonant(add(id, p -> new PlanetForms.Resonant(4.0F, 3.0F, p), cluster(light))));
      case "large_choirglass_bud" ->
          cut(resonant(add(id, p -> new PlanetForms.Resonant(5.0F, 3.0F, p), cluster(light))));
      case "still_leaves" -> cut(add(id, Block::new, plant(light).sound(SoundType.GRASS)));
      // Puffcap takes stone properties plus a bounce restitution of 0.5, even though its table row
      // says cube_bottom_top.
      case "puffcap" -> add(id, PlanetForms.Puff::new,
          stone(light).bounceRestitution(0.5F));
      case "spore_updraft", "giant_kelp", "giant_kelp_tip" ->
          cut(add(id, PlanetForms.Cross::new, plant(light)));
      // The table lists updraft_current as cube_all, but it is built as a non-colliding Updraft
      // that is also replaceable.
      case "updraft_current" ->
          cut(add(id, PlanetForms.Updraft::new, plant(light).replaceable()));
      // Cloudsea has no collision, no occlusion and is replaceable. It takes no light, so the
      // table's value is not used.
      case "cloudsea" -> add(id, PlanetForms.Sea::new,
          BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
              .strength(0.4F).sound(SoundType.POWDER_SNOW)
              .noOcclusion().noCollision().replaceable());
      // This is the only case that sets the layer block's own gray, sand-sounding properties. A
      // row that reaches the "layers" model in byModel() gets plant() properties instead.
      case "cinder_ash" -> add(id, PlanetForms.AshLayers::new,
          BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
              .sound(SoundType.SAND).strength(0.2F).lightLevel(state -> light));
      // Both ids use the Salt class with sand properties and differ only in the int passed to the
      // constructor.
      case "prism_salt" -> add(id, p -> new PlanetForms.Salt(0xfff4f0e6, p), sand(light));
      case "abyssal_silt" -> add(id, p -> new PlanetForms.Salt(0xff030508, p), sand(light));
      default -> byModel(id, model, light);
    };
    // Recorded only after registration succeeds, so base() can see this block from a later stairs
    // row.
    BY_ID.put(id, block);
  }

  /**
   * Chooses the class by model. Any model not listed, such as cube_all, cube_bottom_top, cube or
   * cube_all_mirrored, falls to a plain Block with stone properties. Example:
   * gillsilver_ore|cube_all|3 becomes a Block with stone(3), which gives light 3.
   */
  private static Block byModel(String id, String model, int light) {
    return switch (model) {
      case "cube_column" -> add(id, RotatedPillarBlock::new, stone(light));
      case "slab" -> add(id, SlabBlock::new, stone(light));
      case "wall" -> add(id, WallBlock::new, stone(light));
      // base(id) is looked up when the stair is built. That is why init() defers stairs rows, so
      // the base block is already in BY_ID.
      case "stairs" -> add(id, p -> new StairBlock(base(id).defaultBlockState(), p),
          stone(light));
      case "carpet" -> add(id, CarpetBlock::new, plant(light));
      case "leaves" -> cut(add(id, Block::new, plant(light)));
      case "cross" -> cut(add(id, PlanetForms.Cross::new, plant(light)));
      case "multiface" -> cut(add(id, PlanetForms.Vein::new, plant(light)));
      // Unlike cinder_ash's own case, a layers row reaching this point gets plant() properties.
      case "layers" -> add(id, PlanetForms.AshLayers::new, plant(light));
      case "mushroom_block" -> add(id, HugeMushroomBlock::new,
          stone(light).sound(SoundType.WOOD));
      case "cluster" -> cut(add(id, p -> new AmethystClusterBlock(7.0F, 3.0F, p),
          cluster(light)));
      // Blocks built from the model column are not added to CUTOUT unless their case calls cut(),
      // as leaves, cross, multiface and cluster do.
      default -> add(id, Block::new, stone(light));
    };
  }

  /** The terrain block a stairs id is built from - same id minus "_stairs". */
  private static Block base(String stairId) {
    // Cuts off the last seven characters whatever they are. An id shorter than seven characters
    // would make substring throw. Example: polished_kilnstone_stairs becomes polished_kilnstone.
    String name = stairId.substring(0, stairId.length() - "_stairs".length());
    Block block = BY_ID.get(name);
    // Falls back to the plural: starshell_brick_stairs is built from
    // starshell_bricks.
    if (block == null) {
      // Example: kilnstone_brick_stairs gives kilnstone_brick, which is not in BY_ID, so
      // kilnstone_bricks is tried next.
      block = BY_ID.get(name + "s");
    }
    // If neither name is found, the stair copies vanilla stone's default state instead of failing.
    return block == null ? Blocks.STONE : block;
  }

  /** Records a block that gets the choirglass listener block entity. */
  private static Block resonant(Block block) {
    // Returns the same block, so calls can be nested inside add() and cut() expressions.
    RESONANT.add(block);
    return block;
  }

  /** Records a block in the cutout list. */
  private static Block cut(Block block) {
    // Returns its argument so it can wrap add() or resonant() directly in a switch arm.
    CUTOUT.add(block);
    return block;
  }

  private static Block add(String name,
      java.util.function.Function<BlockBehaviour.Properties, Block> factory,
      BlockBehaviour.Properties props) {
    // The same identifier names both the block and its item. pair.block() is used both as the
    // registry key and as the id set on the properties.
    Identifier id = Mineversity.id(name);
    var pair = net.minecraft.references.BlockItemId.create(id, id);
    // setId runs before the factory, so the id is already in the properties when the block's
    // constructor reads them. The block the factory returns is what gets registered and handed
    // back.
    return Registry.register(BuiltInRegistries.BLOCK, pair.block(),
        factory.apply(props.setId(pair.block())));
  }

  private static BlockBehaviour.Properties stone(int light) {
    // Gives stone-like blocks basedrum note sounds, stone hardness and blast resistance, and makes
    // their drops require the correct tool.
    var props = BlockBehaviour.Properties.of()
        .mapColor(MapColor.STONE)
        .instrument(NoteBlockInstrument.BASEDRUM)
        .sound(SoundType.STONE)
        .strength(1.5F, 6.0F)
        .requiresCorrectToolForDrops();
    // A light level is attached only when the value is above zero. A value of 0 leaves the
    // default, which also emits no light.
    return light > 0 ? props.lightLevel(state -> light) : props;
  }

  /**
   * Sand-like blocks get a quartz map color, a hardness of 0.5 and a light level set even when it
   * is 0.
   */
  private static BlockBehaviour.Properties sand(int light) {
    return BlockBehaviour.Properties.of()
        .mapColor(MapColor.QUARTZ)
        .sound(SoundType.SAND)
        .strength(0.5F)
        .lightLevel(state -> light);
  }

  private static BlockBehaviour.Properties plant(int light) {
    // Plant properties break instantly and have no collision or occlusion. Most blocks built with
    // them are also passed to cut().
    return BlockBehaviour.Properties.of()
        .mapColor(MapColor.PLANT)
        .sound(SoundType.GRASS)
        .instabreak()
        .noCollision()
        .noOcclusion()
        .lightLevel(state -> light);
  }

  private static BlockBehaviour.Properties glass(int light) {
    // Without occlusion, neighbouring faces are not culled behind the glass.
    return BlockBehaviour.Properties.of()
        .mapColor(MapColor.COLOR_LIGHT_BLUE)
        .sound(SoundType.GLASS)
        .strength(0.3F)
        .noOcclusion()
        .lightLevel(state -> light);
  }

  private static BlockBehaviour.Properties cluster(int light) {
    // Clusters have hardness 1.5 with amethyst sounds and no occlusion.
    return BlockBehaviour.Properties.of()
        .mapColor(MapColor.COLOR_LIGHT_BLUE)
        .sound(SoundType.AMETHYST_CLUSTER)
        .strength(1.5F)
        .noOcclusion()
        .lightLevel(state -> light);
  }

  /**
   * CRUST also appears as a case label in place(), where it has to be a constant.
   */
  private static final String CRUST = "slag_crust";
  /**
   * Any table row with this id or CLOUD_BLOCK is skipped by init() before place() is called.
   */
  private static final String STEAM_VENT = "steam_vent";
  private static final String CLOUD_BLOCK = "cloud_block";

  // id | model | lightLevel
  private static final String TABLE = """
      chiseled_loamstone|cube_all|0
      cobbled_loamstone|cube_all|0
      cobbled_loamstone_slab|slab|0
      cobbled_loamstone_stairs|stairs|0
      cobbled_loamstone_wall|wall|0
      gillsilver_ore|cube_all|3
      glowspore_cluster|cluster|10
      glowvein_mycelium|cube_bottom_top|8
      loam_cap|mushroom_block|0
      loam_turf|cube_bottom_top|0
      loamstone|cube_all|0
      loamstone_brick_slab|slab|0
      loamstone_brick_stairs|stairs|0
      loamstone_brick_wall|wall|0
      loamstone_bricks|cube_all|0
      loamstone_slab|slab|0
      loamstone_stairs|stairs|0
      loamstone_wall|wall|0
      mycelial_node|cube_bottom_top|7
      polished_loamstone|cube_all|0
      polished_loamstone_slab|slab|0
      polished_loamstone_stairs|stairs|0
      polished_loamstone_wall|wall|0
      puffcap|cube_bottom_top|0
      raw_gillsilver_block|cube_all|0
      rot_vein|multiface|2
      spore_updraft|cross|4
      beat_tile|beat_tile|0
      budding_choirglass|cube_all|0
      cantarite|cube|0
      cantarite_brick_slab|slab|0
      cantarite_brick_stairs|stairs|0
      cantarite_brick_wall|wall|0
      cantarite_bricks|cube_all|0
      cantarite_slab|slab|0
      cantarite_stairs|stairs|0
      cantarite_wall|wall|0
      chiseled_cantarite|cube_all|0
      choirglass|cube_all|0
      choirglass_cluster|cluster|5
      cracked_cantarite_bricks|cube_all|0
      large_choirglass_bud|cluster|2
      medium_choirglass_bud|cluster|2
      polished_cantarite|cube_all|0
      polished_cantarite_slab|slab|0
      polished_cantarite_stairs|stairs|0
      polished_cantarite_wall|wall|0
      prism_salt|cube_all|0
      small_choirglass_bud|cluster|2
      basalt_slagbrass_ore|cube_all|0
      chiseled_kilnstone|cube_all|5
      cinder_ash|layers|0
      cobbled_kilnstone|cube_all|0
      cobbled_kilnstone_slab|slab|0
      cobbled_kilnstone_stairs|stairs|0
      cobbled_kilnstone_wall|wall|0
      cracked_kilnstone_bricks|cube_all|2
      kiln_brass_block|cube_all|0
      kiln_brass_slab|slab|0
      kilnstone|cube_all|0
      kilnstone_brick_slab|slab|0
      kilnstone_brick_stairs|stairs|0
      kilnstone_brick_wall|wall|0
      kilnstone_bricks|cube_all|0
      kilnstone_slab|slab|0
      kilnstone_stairs|stairs|0
      kilnstone_wall|wall|0
      polished_kilnstone|cube_all|0
      polished_kilnstone_slab|slab|0
      polished_kilnstone_stairs|stairs|0
      polished_kilnstone_wall|wall|0
      raw_slagbrass_block|cube_all|0
      slag_crust|cube_all|6
      slagbrass_ore|cube_all|0
      aerolith|cube_all_mirrored|0
      aerolith_brick_slab|slab|0
      aerolith_brick_stairs|stairs|0
      aerolith_brick_wall|wall|0
      aerolith_bricks|cube_all|0
      aerolith_slab|slab|0
      aerolith_stairs|stairs|0
      aerolith_wall|wall|0
      chiseled_aerolith|cube_all|3
      chiseled_stormstone|cube_all|5
      cloudmoss|cube_all|0
      cloudmoss_carpet|carpet|0
      cloudsea|cube_all|0
      cracked_aerolith_bricks|cube_all|0
      cracked_stormstone_bricks|cube_all|4
      drift_tendril|cross|10
      drift_tendril_plant|cross|10
      nimbus_turf|cube_bottom_top|0
      polished_aerolith|cube_all|0
      polished_aerolith_slab|slab|0
      polished_aerolith_stairs|stairs|0
      polished_aerolith_wall|wall|0
      polished_stormstone|cube_all|0
      polished_stormstone_slab|slab|0
      polished_stormstone_stairs|stairs|0
      polished_stormstone_wall|wall|0
      raw_skycopper_block|cube_all|0
      skycopper_ore|cube_all_mirrored|0
      skycoral|cube_all_mirrored|0
      stormstone|cube_all_mirrored|3
      stormstone_brick_slab|slab|0
      stormstone_brick_stairs|stairs|0
      stormstone_brick_wall|wall|0
      stormstone_bricks|cube_all|0
      stormstone_slab|slab|0
      stormstone_stairs|stairs|0
      stormstone_wall|wall|0
      updraft_current|cube_all|0
      bile_opal_ore|cube_all|0
      brood_egg_sac|egg_sac|6
      brood_membrane|cube_all|0
      brood_vein|multiface|0
      chiseled_hivestone|cube_all|4
      chitin_tile|cube_all|0
      cobbled_hivestone|cube_all|0
      cobbled_hivestone_slab|slab|0
      cobbled_hivestone_stairs|stairs|0
      cobbled_hivestone_wall|wall|0
      hivestone|cube_all|0
      hivestone_brick_slab|slab|0
      hivestone_brick_stairs|stairs|0
      hivestone_brick_wall|wall|0
      hivestone_bricks|cube_all|0
      hivestone_slab|slab|0
      hivestone_stairs|stairs|0
      hivestone_wall|wall|0
      membrane_bile_opal_ore|cube_all|0
      pheromone_trail|carpet|3
      polished_hivestone|cube_all|0
      polished_hivestone_slab|slab|0
      polished_hivestone_stairs|stairs|0
      polished_hivestone_wall|wall|0
      abyssal_basalt|cube_all|0
      abyssal_basalt_slab|slab|0
      abyssal_basalt_stairs|stairs|0
      abyssal_basalt_wall|wall|0
      abyssal_silt|cube_all|0
      dark_prismarine_fathomite_ore|cube_all|0
      fathomite_ore|cube_all|0
      giant_kelp|cross|0
      giant_kelp_tip|cross|0
      lure_bulb|cube_all|12
      lure_lamp|cube_all|15
      rime_icicle|cross|0
      clockspire_ore|cube_all|0
      gilded_turf|cube_bottom_top|0
      horologe_stone|cube_all|0
      horologe_stone_brick_slab|slab|0
      horologe_stone_brick_stairs|stairs|0
      horologe_stone_brick_wall|wall|0
      horologe_stone_bricks|cube_all|0
      horologe_stone_slab|slab|0
      horologe_stone_stairs|stairs|0
      horologe_stone_wall|wall|0
      rising_sand|cube_all|0
      still_leaves|leaves|0
      stopped_sand|cube_all|0
      polished_abyssal_basalt|cube_all|0
      polished_abyssal_basalt_slab|slab|0
      polished_abyssal_basalt_stairs|stairs|0
      polished_abyssal_basalt_wall|wall|0
      abyssal_basalt_bricks|cube_all|0
      abyssal_basalt_brick_slab|slab|0
      abyssal_basalt_brick_stairs|stairs|0
      abyssal_basalt_brick_wall|wall|0
      cracked_abyssal_basalt_bricks|cube_all|0
      chiseled_abyssal_basalt|cube_all|0
      gut_wall|cube_all|0
      raw_fathomite_block|cube_all|0
      cobbled_horologe_stone|cube_all|0
      polished_horologe_stone|cube_all|0
      cracked_horologe_stone_bricks|cube_all|0
      chiseled_horologe_stone|cube_all|0
      raw_sunset_brass_block|cube_all|0
      corona_glass|cube_all|12
      null_bloom|cross|7
      starlight_shard_cluster|cluster|8
      starshell|cube_all|0
      starshell_slab|slab|0
      starshell_stairs|stairs|0
      starshell_wall|wall|0
      sunhusk_ore|cube_all|0
      polished_starshell|cube_all|0
      polished_starshell_slab|slab|0
      polished_starshell_stairs|stairs|0
      polished_starshell_wall|wall|0
      starshell_bricks|cube_all|0
      starshell_brick_slab|slab|0
      starshell_brick_stairs|stairs|0
      starshell_brick_wall|wall|0
      cracked_starshell_bricks|cube_all|0
      starshell_tiles|cube_all|0
      starshell_tile_slab|slab|0
      starshell_tile_stairs|stairs|0
      starshell_tile_wall|wall|0
      chiseled_starshell|cube_all|6
      starshell_pillar|cube_column|0
      gilded_starshell|cube_all|0
      small_starlight_shard_bud|cluster|1
      medium_starlight_shard_bud|cluster|2
      large_starlight_shard_bud|cluster|4
      raw_sunhusk_block|cube_all|0
      sunhusk_block|cube_all|0
      cobbled_horologe_stone_slab|slab|0
      cobbled_horologe_stone_stairs|stairs|0
      cobbled_horologe_stone_wall|wall|0
      polished_horologe_stone_slab|slab|0
      polished_horologe_stone_stairs|stairs|0
      polished_horologe_stone_wall|wall|0
      homing_beacon|homing_beacon|10
      """;
}
