/*
 * Creates the subgeothermic, volcano, cloud and skystone blocks and the two cloud spawners,
 * storing each in a public static field when register() runs. heat(), cloud() and sky() set color,
 * sound and resistance per family. stairs() builds a StairBlock around a base block's default
 * state, and block() reuses an existing registry entry before delegating to ModBlocks.register.
 * Order in register() matters: each stairs call needs its base field assigned above it, and the
 * spawner entity registration needs both spawner blocks.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The subgeothermic set, the volcano cluster and pitfall rock, the cloud and
 * skystone sets, and the cloud-spawner twins.
 */
public final class VolcanoAndSkyBlocks {
    // -- the Subgeothermic set --
    public static Block SUBGEOTHERMIC_ROCK;
    public static Block COBBLED_SUBGEOTHERMIC_ROCK;
    public static Block POLISHED_SUBGEOTHERMIC_ROCK;
    public static Block SUBGEOTHERMIC_ROCK_BRICKS;
    public static Block SUBGEOTHERMIC_ROCK_STAIRS;
    public static Block SUBGEOTHERMIC_ROCK_SLAB;
    public static Block SUBGEOTHERMIC_ROCK_WALL;
    // -- volcano cluster --
    public static Block STEAM_VENT;
    public static Block SCORCH;
    public static Block FRAGILE_PITFALL_ROCK;
    // -- the cloud set --
    public static Block CLOUD_BLOCK;
    public static Block CLOUD_BRICKS;
    public static Block CLOUD_PILLAR;
    public static Block CLOUD_STAIRS;
    public static Block CLOUD_SLAB;
    public static Block CLOUD_WALL;
    public static Block CLOUD_LATTICE;
    // -- the skystone set --
    public static Block SKYSTONE_BLOCK;
    public static Block SKYSTONE;
    public static Block SKYSTONE_COBBLE;
    public static Block POLISHED_SKYSTONE;
    public static Block SKYSTONE_BRICKS;
    public static Block SKYSTONE_BRICKS_STAIRS;
    public static Block SKYSTONE_BRICKS_SLAB;
    public static Block SKYSTONE_PILLAR;
    public static Block SKYSTONE_STAIRS;
    public static Block SKYSTONE_SLAB;
    public static Block SKYSTONE_WALL;
    public static Block SKYSTONE_LATTICE;
    // -- cloud-spawner twins --
    public static Block CLOUD_SPAWNER;
    public static Block CLOUD_TRIAL_SPAWNER;

    private VolcanoAndSkyBlocks() {}

    public static void register() {
        // ===== Subgeothermic set =====
        SUBGEOTHERMIC_ROCK = block("subgeothermic_rock", Block::new, heat(1.5F));
        // Cobbled rock is slightly harder (2.0) than the rest of the set (1.5).
        COBBLED_SUBGEOTHERMIC_ROCK = block("cobbled_subgeothermic_rock", Block::new, heat(2.0F));
        POLISHED_SUBGEOTHERMIC_ROCK = block("polished_subgeothermic_rock", Block::new, heat(1.5F));
        SUBGEOTHERMIC_ROCK_BRICKS = block("subgeothermic_rock_bricks", Block::new, heat(1.5F));
        // The base is SUBGEOTHERMIC_ROCK_BRICKS, assigned at 387. Moving this above it would pass
        // null into stairs().
        SUBGEOTHERMIC_ROCK_STAIRS = stairs("subgeothermic_rock_stairs", SUBGEOTHERMIC_ROCK_BRICKS,
                heat(1.5F));
        SUBGEOTHERMIC_ROCK_SLAB = block("subgeothermic_rock_slab", SlabBlock::new,
                heat(1.5F).noOcclusion());
        SUBGEOTHERMIC_ROCK_WALL = block("subgeothermic_rock_wall", WallBlock::new,
                heat(1.5F).noOcclusion());

        // ===== volcano cluster + pitfall rock =====
        STEAM_VENT = block("steam_vent", SteamVentBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)
                        .sound(SoundType.STONE).requiresCorrectToolForDrops());
        // Scorch uses heat() at hardness 1.0 and emits light 5 in every state.
        SCORCH = block("scorch", ScorchBlock::new,
                heat(1.0F).lightLevel(state -> 5));
        // The pitfall rock alone in this class adds randomTicks, on top of heat() at hardness 0.6.
        FRAGILE_PITFALL_ROCK = block("fragile_pitfall_rock", FragilePitfallBlock::new,
                heat(0.6F).randomTicks());

        // ===== the cloud layer =====
        CLOUD_BLOCK = block("cloud_block", CloudSolidBlock::new, cloud(0.4F));
        CLOUD_BRICKS = block("cloud_bricks", CloudSolidBlock::new, cloud(1.2F));
        // This is the nested Pillar type of CloudSolidBlock, with the same properties as the
        // bricks.
        CLOUD_PILLAR = block("cloud_pillar", CloudSolidBlock.Pillar::new, cloud(1.2F));
        // The base is CLOUD_BRICKS, assigned at 406.
        CLOUD_STAIRS = stairs("cloud_stairs", CLOUD_BRICKS, cloud(1.2F));
        CLOUD_SLAB = block("cloud_slab", SlabBlock::new, cloud(1.2F).noOcclusion());
        CLOUD_WALL = block("cloud_wall", WallBlock::new, cloud(1.2F).noOcclusion());
        // The lattice is softer (0.3), and its glass sound replaces the wool sound from cloud().
        CLOUD_LATTICE = block("cloud_lattice", LatticeBlock::new,
                cloud(0.3F).noOcclusion().sound(SoundType.GLASS));

        // ===== the sky-stone palette =====
        SKYSTONE_BLOCK = block("skystone_block", Block::new, sky(1.5F));
        SKYSTONE = block("skystone", Block::new, sky(1.5F));
        SKYSTONE_COBBLE = block("skystone_cobble", Block::new, sky(1.5F));
        POLISHED_SKYSTONE = block("polished_skystone", Block::new, sky(1.5F));
        SKYSTONE_BRICKS = block("skystone_bricks", Block::new, sky(1.5F));
        // The base is SKYSTONE_BRICKS from 419.
        SKYSTONE_BRICKS_STAIRS = stairs("skystone_bricks_stairs", SKYSTONE_BRICKS, sky(1.5F));
        SKYSTONE_BRICKS_SLAB = block("skystone_bricks_slab", SlabBlock::new,
                sky(1.5F).noOcclusion());
        SKYSTONE_PILLAR = block("skystone_pillar", RotatedPillarBlock::new, sky(1.5F));
        // These plain skystone stairs also use SKYSTONE_BRICKS as their base, the same as the
        // brick stairs at 420.
        SKYSTONE_STAIRS = stairs("skystone_stairs", SKYSTONE_BRICKS, sky(1.5F));
        SKYSTONE_SLAB = block("skystone_slab", SlabBlock::new, sky(1.5F).noOcclusion());
        SKYSTONE_WALL = block("skystone_wall", WallBlock::new, sky(1.5F).noOcclusion());
        SKYSTONE_LATTICE = block("skystone_lattice", LatticeBlock::new,
                sky(0.4F).noOcclusion().sound(SoundType.GLASS));

        // ===== the cloud-spawner twins =====
        CLOUD_SPAWNER = block("cloud_spawner", p -> new CloudSpawnerBlock(p, false),
                cloud(2.0F).lightLevel(state -> 8).noOcclusion());
        // The trial spawner takes sky() properties (light blue, resistance 6.0), while the plain
        // spawner takes cloud() properties (white, resistance 1.0). The boolean argument also
        // differs: true here, false above.
        CLOUD_TRIAL_SPAWNER = block("cloud_trial_spawner", p -> new CloudSpawnerBlock(p, true),
                sky(2.0F).lightLevel(state -> 8).noOcclusion());
        // Both casts need the two ids to resolve to CloudSpawnerBlock instances, so this must stay
        // after both block calls.
        CloudSpawnerBlock.registerEntity((CloudSpawnerBlock) CLOUD_SPAWNER,
                (CloudSpawnerBlock) CLOUD_TRIAL_SPAWNER);
    }

    /**
     * disguise is read only when the factory runs, so the caller must pass an already assigned
     * field. noOcclusion is added to the caller's properties, which is harmless because each
     * helper returns a new object.
     */
    private static Block stairs(String name, Block disguise, BlockBehaviour.Properties props) {
        return block(name, p -> new StairBlock(disguise.defaultBlockState(), p), props.noOcclusion());
    }

    /**
     * Red color, basalt sound, resistance 6.0. Hardness ranges from 0.6 for the pitfall rock to
     * 2.0 for the cobbled rock.
     */
    private static BlockBehaviour.Properties heat(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                .strength(hardness, 6.0F).sound(SoundType.BASALT).requiresCorrectToolForDrops();
    }

    /**
     * Resistance is 1.0, unlike the 6.0 of the heat and sky families, so every block built from
     * cloud() gives way to explosions far more easily.
     */
    private static BlockBehaviour.Properties cloud(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                .strength(hardness, 1.0F).sound(SoundType.WOOL).requiresCorrectToolForDrops();
    }

    /**
     * Every caller passes 1.5, except the lattice (0.4) and the trial spawner (2.0).
     */
    private static BlockBehaviour.Properties sky(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(hardness, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops();
    }

    /** Registers the block, or returns the one already registered under the same id. */
    private static Block block(String name,
            Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties props) {
        // An id that is already present returns the registered block, and factory and props go
        // unused.
        Identifier id = Mineversity.id(name);
        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            return BuiltInRegistries.BLOCK.getValue(id);
        }
        return ModBlocks.register(name, factory, props);
    }
}
