/*
 * Creates the deeper-caves blocks and stores each one in a public static field when register()
 * runs. Small helpers (ore, mud, rock, sandstone, plant) build a fresh property set for each
 * entry, and block() turns a name, a constructor and those properties into a registered block. The
 * fields stay null until register() is called. Order inside register() matters: the two stair
 * classes read WHITE_PRISM_SANDSTONE and PRISMATIC_SANDSTONE in their constructors, and the pearl
 * clam's block entity is registered right after the clam block.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Deeper caves blocks: ores, living mud, the ancient rock and sandstone sets, and the water plants.
 */
public final class DeeperCavesBlocks {
    // Ores
    public static Block BLOODSTONE_ORE;
    public static Block LUMINOUS_ORE;
    public static Block ABYSS_SHARD_ORE;
    public static Block LIVING_MUD_ORE;
    // Living Mud
    public static Block LIVING_MUD;
    public static Block MOSSY_LIVING_MUD;
    // Boulders
    public static Block BOULDER_ANCIENT;
    public static Block GIANT_SPIKE;
    public static Block ANCIENT_ROCK_DRIPSTONE;
    // Deeper Caves
    public static Block DEEPER_CAVE_SOIL;
    public static Block MOSSY_COBBLED_ANCIENT_ROCK;
    public static Block MOSSY_ANCIENT_ROCK;
    public static Block MOSSY_ANCIENT_ROCK_BRICKS;
    public static Block DEEPER_CAVE_STONE;
    // White prism sand set
    public static Block WHITE_PRISM_SAND;
    public static Block WHITE_PRISM_SANDSTONE;
    public static Block CUT_WHITE_PRISM_SANDSTONE;
    public static Block SMOOTH_WHITE_PRISM_SANDSTONE;
    public static Block WHITE_PRISM_SANDSTONE_STAIRS;
    public static Block WHITE_PRISM_SANDSTONE_SLAB;
    public static Block WHITE_PRISM_SANDSTONE_WALL;
    // Prismatic sand set
    public static Block PRISMATIC_SAND;
    public static Block PRISMATIC_SANDSTONE;
    public static Block CUT_PRISMATIC_SANDSTONE;
    public static Block SMOOTH_PRISMATIC_SANDSTONE;
    public static Block CHISELED_PRISMATIC_SANDSTONE;
    public static Block PRISMATIC_SANDSTONE_STAIRS;
    public static Block PRISMATIC_SANDSTONE_SLAB;
    public static Block PRISMATIC_SANDSTONE_WALL;
    // Aquatic plants
    public static Block TWINKLE_KELP;
    public static Block TWINKLE_KELP_PLANT;
    public static Block PRISM_SEAGRASS;
    public static Block GLOW_ANEMONE;
    // Sea life
    public static Block PEARL_CLAM;
    public static Block PRISM_CORAL_PINK;
    public static Block PRISM_CORAL_LILAC;
    public static Block PRISM_CORAL_CYAN;

    private DeeperCavesBlocks() {}

    /**
     * Assigns every field in declaration order. A second call reassigns each field to the block
     * already registered under its id, because block() returns that entry instead of registering
     * again.
     */
    public static void register() {
        // The last argument is a light level; only the luminous ore passes a positive value (5),
        // so the others emit no light.
        BLOODSTONE_ORE = ore("bloodstone_ore", MapColor.COLOR_RED, 0);
        LUMINOUS_ORE = ore("luminous_ore", MapColor.QUARTZ, 5);
        ABYSS_SHARD_ORE = ore("abyss_shard_ore", MapColor.COLOR_PURPLE, 0);
        LIVING_MUD_ORE = ore("living_mud_ore", MapColor.COLOR_GREEN, 0);

        // Both muds use mud(true) and so receive random ticks. They differ only in the second
        // constructor argument: 8 for the plain mud and 24 for the mossy one.
        LIVING_MUD = block("living_mud", props -> new LivingMudBlock(props, 8), mud(true));
        MOSSY_LIVING_MUD = block("mossy_living_mud", props -> new LivingMudBlock(props, 24), mud(true));

        BOULDER_ANCIENT = block("boulder_ancient", Block::new, rock(3.5F));
        GIANT_SPIKE = block("giant_spike", Block::new, rock(3.5F));
        // The later sound(STONE) call replaces the DEEPSLATE sound that rock() set, because each
        // Properties setter overwrites its field. Hardness here is 1.5, not the 3.5 used by the
        // other rock blocks.
        ANCIENT_ROCK_DRIPSTONE = block("ancient_rock_dripstone", AncientDripstoneBlock::new,
                rock(1.5F).noOcclusion().sound(SoundType.STONE));
        // Built inline without requiresCorrectToolForDrops, so it drops with any tool, like the
        // two sands below.
        DEEPER_CAVE_SOIL = block("deeper_cave_soil", Block::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F)
                        .sound(SoundType.GRAVEL));
        MOSSY_COBBLED_ANCIENT_ROCK = block("mossy_cobbled_ancient_rock", Block::new, rock(3.5F));
        MOSSY_ANCIENT_ROCK = block("mossy_ancient_rock", Block::new, rock(3.5F));
        MOSSY_ANCIENT_ROCK_BRICKS = block("mossy_ancient_rock_bricks", Block::new, rock(3.5F));
        DEEPER_CAVE_STONE = block("deeper_cave_stone", Block::new, rock(3.0F));

        WHITE_PRISM_SAND = block("white_prism_sand", Block::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(0.5F)
                        .sound(SoundType.SAND));
        WHITE_PRISM_SANDSTONE = block("white_prism_sandstone", Block::new, sandstone());
        CUT_WHITE_PRISM_SANDSTONE = block("cut_white_prism_sandstone", Block::new, sandstone());
        SMOOTH_WHITE_PRISM_SANDSTONE = block("smooth_white_prism_sandstone", Block::new,
                sandstone());
        // Must come after WHITE_PRISM_SANDSTONE is assigned at 96, because the PrismStairs
        // constructor reads that field.
        WHITE_PRISM_SANDSTONE_STAIRS = block("white_prism_sandstone_stairs", PrismStairs::new,
                sandstone().noOcclusion());
        WHITE_PRISM_SANDSTONE_SLAB = block("white_prism_sandstone_slab", SlabBlock::new,
                sandstone().noOcclusion());
        WHITE_PRISM_SANDSTONE_WALL = block("white_prism_sandstone_wall", WallBlock::new,
                sandstone().noOcclusion());

        PRISMATIC_SAND = block("prismatic_sand", Block::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_MAGENTA).strength(0.5F)
                        .sound(SoundType.SAND));
        PRISMATIC_SANDSTONE = block("prismatic_sandstone", Block::new, sandstone());
        CUT_PRISMATIC_SANDSTONE = block("cut_prismatic_sandstone", Block::new, sandstone());
        SMOOTH_PRISMATIC_SANDSTONE = block("smooth_prismatic_sandstone", Block::new, sandstone());
        CHISELED_PRISMATIC_SANDSTONE = block("chiseled_prismatic_sandstone", Block::new,
                sandstone());
        // Must come after PRISMATIC_SANDSTONE is assigned at 110, for the same reason as the white
        // stairs.
        PRISMATIC_SANDSTONE_STAIRS = block("prismatic_sandstone_stairs", PrismaticSandstoneStairs::new,
                sandstone().noOcclusion());
        PRISMATIC_SANDSTONE_SLAB = block("prismatic_sandstone_slab", SlabBlock::new,
                sandstone().noOcclusion());
        PRISMATIC_SANDSTONE_WALL = block("prismatic_sandstone_wall", WallBlock::new,
                sandstone().noOcclusion());

        TWINKLE_KELP = block("twinkle_kelp", WaterPlants.TwinkleKelp::new, plant(true));
        TWINKLE_KELP_PLANT = block("twinkle_kelp_plant", WaterPlants.TwinkleKelpPlant::new,
                plant(true));
        PRISM_SEAGRASS = block("prism_seagrass", props -> new WaterPlants.CrossPlant(props, true),
                plant(true));
        // CrossPlant gets false here, where seagrass and the corals pass true. Every state emits
        // light level 7.
        GLOW_ANEMONE = block("glow_anemone", props -> new WaterPlants.CrossPlant(props, false),
                plant(true).lightLevel(state -> 7));

        // Sea life: the pearl clam and its block entity, then the three corals.
        PEARL_CLAM = block("pearl_clam", PearlClamBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.5F)
                        .sound(SoundType.CORAL_BLOCK).noOcclusion());
        // The cast needs the "pearl_clam" id to resolve to a PearlClamBlock. It runs after the
        // block call so the entity registration receives the block instance.
        PearlClamBlock.registerEntity((PearlClamBlock) PEARL_CLAM);
        PRISM_CORAL_PINK = coral("prism_coral_pink", MapColor.COLOR_PINK);
        PRISM_CORAL_LILAC = coral("prism_coral_lilac", MapColor.COLOR_PURPLE);
        PRISM_CORAL_CYAN = coral("prism_coral_cyan", MapColor.COLOR_CYAN);
    }

    /**
     * Every ore has hardness and resistance 3.0 and drops only with the correct tool. It drops 2
     * to 5 experience, inclusive, from UniformInt.of(2, 5). With luminousLevel 5, every state
     * emits light 5. With 0 or less, no light level is set.
     */
    private static Block ore(String name, MapColor color, int luminousLevel) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(color).strength(3.0F, 3.0F).sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
        if (luminousLevel > 0) {
            props = props.lightLevel(state -> luminousLevel);
        }
        return block(name, p -> new DropExperienceBlock(UniformInt.of(2, 5), p), props);
    }

    /** Coral: a ticking cross plant with its own map color. */
    private static Block coral(String name, MapColor mapColor) {
        // plant(true) sets light green, and the mapColor call then replaces it with the coral's
        // own color. The block uses the same CrossPlant(props, true) constructor as prism
        // seagrass.
        return block(name, props -> new WaterPlants.CrossPlant(props, true),
                plant(true).mapColor(mapColor).sound(SoundType.WET_GRASS));
    }

    /**
     * With randomTick false the properties are returned without random ticks. Every caller in this
     * class passes true.
     */
    private static BlockBehaviour.Properties mud(boolean randomTick) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_GREEN).strength(0.5F).sound(SoundType.MUD);
        return randomTick ? props.randomTicks() : props;
    }

    /**
     * Resistance is always 6.0 whatever hardness is given; only hardness varies (3.0 or 3.5 here,
     * 1.5 for the dripstone).
     */
    private static BlockBehaviour.Properties rock(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                .strength(hardness, 6.0F).sound(SoundType.DEEPSLATE).requiresCorrectToolForDrops();
    }

    /**
     * Each call builds a new Properties object. That is why chaining noOcclusion() onto one stair,
     * slab or wall leaves the plain sandstone blocks occluding.
     */
    private static BlockBehaviour.Properties sandstone() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(0.8F)
                .sound(SoundType.STONE).requiresCorrectToolForDrops();
    }

    /**
     * instabreak, noCollision and noOcclusion make every water plant break in one hit and let
     * entities pass through it.
     */
    private static BlockBehaviour.Properties plant(boolean randomTick) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GREEN).instabreak().noCollision().noOcclusion()
                .sound(SoundType.WET_GRASS);
        return randomTick ? props.randomTicks() : props;
    }

    /** Registers the block, or returns the one already registered under the same id. */
    private static Block block(String name,
            Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties props) {
        // If the id is already registered, the existing block is returned without calling the
        // factory. In that case props is ignored and the existing block keeps its own settings.
        Identifier id = Mineversity.id(name);
        if (BuiltInRegistries.BLOCK.containsKey(id)) {
            return BuiltInRegistries.BLOCK.getValue(id);
        }
        return ModBlocks.register(name, factory, props);
    }

    /** Stairs based on White Prism Sandstone. */
    public static final class PrismStairs extends StairBlock {
        public PrismStairs(BlockBehaviour.Properties props) {
            // This reads WHITE_PRISM_SANDSTONE when the stairs are constructed. If that field is
            // still null, defaultBlockState() throws a NullPointerException.
            super(WHITE_PRISM_SANDSTONE.defaultBlockState(), props);
        }
    }

    /** Stairs based on Prismatic Sandstone. */
    public static final class PrismaticSandstoneStairs extends StairBlock {
        public PrismaticSandstoneStairs(BlockBehaviour.Properties props) {
            // This reads PRISMATIC_SANDSTONE at construction, so it needs that field assigned
            // first, like PrismStairs.
            super(PRISMATIC_SANDSTONE.defaultBlockState(), props);
        }
    }
}
