/*
 * Registers ice, magma and moss building blocks and three sets of elemental crystal plants, and
 * keeps each block in a public static field for other code to read. register() creates every block
 * through block(). That method looks up the mod-namespaced id in the block registry and returns
 * any block already there; otherwise it hands the factory and properties to ModBlocks.register.
 * Small property helpers give each set a shared map color, sound and blast resistance of 6.0. Each
 * nexus is built after its three clusters because its constructor takes them, and particle
 * registration runs last.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.particle.ElementalParticles;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Ice, magma and moss building sets (bricks, stairs, slabs, walls, polished, chiseled, glass)
 * and the pure ice, fire and grass plants (nexus + small/medium/large clusters).
 *
 * Slabs, walls, stairs, glass and clusters are non-occluding; the full decorative blocks are
 * solid and occluding.
 */
public final class IceMagmaMossBlocks {

    /**
     * Has only static members, so no instance is ever created.
     */
    private IceMagmaMossBlocks() {}

    /* ---- Ice building set ---- */
    public static Block PACKED_ICE_BRICKS, PACKED_ICE_BRICK_STAIRS, PACKED_ICE_BRICK_SLAB, PACKED_ICE_BRICK_WALL;
    public static Block POLISHED_PACKED_ICE, POLISHED_PACKED_ICE_STAIRS, POLISHED_PACKED_ICE_SLAB;
    public static Block CHISELED_PACKED_ICE;
    public static Block ICESTONE_BRICKS, ICESTONE_BRICK_STAIRS, ICESTONE_BRICK_SLAB, ICESTONE_BRICK_WALL;
    /**
     * Fields stay null until register() assigns them, so anything that reads them must run after
     * it.
     */
    public static Block ICY_GLASS;

    /* ---- Magma building set ---- */
    public static Block MAGMA_BRICKS, MAGMA_BRICK_STAIRS, MAGMA_BRICK_SLAB, MAGMA_BRICK_WALL;
    public static Block POLISHED_MAGMA, POLISHED_MAGMA_STAIRS, POLISHED_MAGMA_SLAB;
    public static Block CHISELED_MAGMA;
    /**
     * Built from glass() plus a constant light level of 7 for every state.
     */
    public static Block FIRE_GLASS;

    /* ---- Nature building set ---- */
    public static Block MOSS_BRICKS, MOSS_BRICK_STAIRS, MOSS_BRICK_SLAB, MOSS_BRICK_WALL;
    public static Block POLISHED_MOSS, POLISHED_MOSS_STAIRS, POLISHED_MOSS_SLAB, CHISELED_MOSS;
    /**
     * The only glass here with random ticks enabled.
     */
    public static Block NATURE_GLASS;

    /* ---- Pure plants (nexus = central block, clusters = budding crystal blocks) ---- */
    public static Block PURE_ICE_NEXUS, PURE_ICE_CLUSTER_SMALL, PURE_ICE_CLUSTER_MEDIUM, PURE_ICE_CLUSTER_LARGE;
    /**
     * Each element has a nexus and three cluster sizes, and the nexus holds references to all
     * three.
     */
    public static Block PURE_FIRE_NEXUS, PURE_FIRE_CLUSTER_SMALL, PURE_FIRE_CLUSTER_MEDIUM, PURE_FIRE_CLUSTER_LARGE;
    public static Block PURE_GRASS_NEXUS, PURE_GRASS_CLUSTER_SMALL, PURE_GRASS_CLUSTER_MEDIUM, PURE_GRASS_CLUSTER_LARGE;

    /**
     * A second call reassigns every field to the instance already registered, because block()
     * finds the id and returns it.
     */
    public static void register() {
        // Ice
        PACKED_ICE_BRICKS = block("packed_ice_bricks", Block::new, ice(1.5F));
        // The stairs read their base block's default state, so each base block must be registered
        // before its stairs.
        PACKED_ICE_BRICK_STAIRS = stairs("packed_ice_brick_stairs", PACKED_ICE_BRICKS, ice(1.5F));
        // Slabs and walls add noOcclusion to the set's properties; full blocks keep occlusion.
        PACKED_ICE_BRICK_SLAB = block("packed_ice_brick_slab", SlabBlock::new, ice(1.5F).noOcclusion());
        PACKED_ICE_BRICK_WALL = block("packed_ice_brick_wall", WallBlock::new, ice(1.5F).noOcclusion());
        POLISHED_PACKED_ICE = block("polished_packed_ice", Block::new, ice(1.5F));
        POLISHED_PACKED_ICE_STAIRS = stairs("polished_packed_ice_stairs", POLISHED_PACKED_ICE, ice(1.5F));
        POLISHED_PACKED_ICE_SLAB = block("polished_packed_ice_slab", SlabBlock::new, ice(1.5F).noOcclusion());
        CHISELED_PACKED_ICE = block("chiseled_packed_ice", Block::new, ice(1.5F));
        // Icestone has hardness 1.8, against 1.5 for the packed ice blocks, with the same 6.0
        // resistance from ice().
        ICESTONE_BRICKS = block("icestone_bricks", Block::new, ice(1.8F));
        ICESTONE_BRICK_STAIRS = stairs("icestone_brick_stairs", ICESTONE_BRICKS, ice(1.8F));
        ICESTONE_BRICK_SLAB = block("icestone_brick_slab", SlabBlock::new, ice(1.8F).noOcclusion());
        ICESTONE_BRICK_WALL = block("icestone_brick_wall", WallBlock::new, ice(1.8F).noOcclusion());
        // Friction 0.98 makes entities slide on it the way they do on ice.
        ICY_GLASS = block("icy_glass", IcyGlassBlock::new, glass(MapColor.ICE).friction(0.98F));

        // Magma
        MAGMA_BRICKS = block("magma_bricks", Block::new, magma(1.5F));
        MAGMA_BRICK_STAIRS = stairs("magma_brick_stairs", MAGMA_BRICKS, magma(1.5F));
        MAGMA_BRICK_SLAB = block("magma_brick_slab", SlabBlock::new, magma(1.5F).noOcclusion());
        MAGMA_BRICK_WALL = block("magma_brick_wall", WallBlock::new, magma(1.5F).noOcclusion());
        POLISHED_MAGMA = block("polished_magma", Block::new, magma(1.5F));
        POLISHED_MAGMA_STAIRS = stairs("polished_magma_stairs", POLISHED_MAGMA, magma(1.5F));
        POLISHED_MAGMA_SLAB = block("polished_magma_slab", SlabBlock::new, magma(1.5F).noOcclusion());
        CHISELED_MAGMA = block("chiseled_magma", Block::new, magma(1.5F));
        FIRE_GLASS = block("fire_glass", FireGlassBlock::new, glass(MapColor.FIRE).lightLevel(s -> 7));

        // Nature
        MOSS_BRICKS = block("moss_bricks", Block::new, moss(1.5F));
        MOSS_BRICK_STAIRS = stairs("moss_brick_stairs", MOSS_BRICKS, moss(1.5F));
        MOSS_BRICK_SLAB = block("moss_brick_slab", SlabBlock::new, moss(1.5F).noOcclusion());
        MOSS_BRICK_WALL = block("moss_brick_wall", WallBlock::new, moss(1.5F).noOcclusion());
        POLISHED_MOSS = block("polished_moss", Block::new, moss(1.5F));
        POLISHED_MOSS_STAIRS = stairs("polished_moss_stairs", POLISHED_MOSS, moss(1.5F));
        POLISHED_MOSS_SLAB = block("polished_moss_slab", SlabBlock::new, moss(1.5F).noOcclusion());
        CHISELED_MOSS = block("chiseled_moss", Block::new, moss(1.5F));
        // randomTicks() lets the block receive random ticks.
        NATURE_GLASS = block("nature_glass", NatureGlassBlock::new,
                glass(MapColor.GRASS).randomTicks());

        // Pure ice plants — clusters drop ice shards and a rare diamond nugget.
        PURE_ICE_CLUSTER_SMALL = cluster("pure_ice_cluster_small", 3.0F, 4.0F, "pure_ice_shard", "diamond_nugget", 16, 6);
        // Arguments are height, radius, shard item id, rare-drop id, rareEvery and light, and
        // PureClusterBlock receives the first five. From small to large, height rises 3→4→5,
        // radius goes 4→3→3, rareEvery falls 16→12→8 and light rises 6→8→10.
        PURE_ICE_CLUSTER_MEDIUM = cluster("pure_ice_cluster_medium", 4.0F, 3.0F, "pure_ice_shard", "diamond_nugget", 12, 8);
        PURE_ICE_CLUSTER_LARGE = cluster("pure_ice_cluster_large", 5.0F, 3.0F, "pure_ice_shard", "diamond_nugget", 8, 10);
        // Registered after its clusters because nexus() passes all three block instances to the
        // PureNexusBlock constructor.
        PURE_ICE_NEXUS = nexus("pure_ice_nexus", PURE_ICE_CLUSTER_SMALL, PURE_ICE_CLUSTER_MEDIUM,
                PURE_ICE_CLUSTER_LARGE, 8);

        // Pure fire plants — clusters drop fire shards and a rare debris nugget.
        PURE_FIRE_CLUSTER_SMALL = cluster("pure_fire_cluster_small", 3.0F, 4.0F, "pure_fire_shard", "debris_nugget", 16, 8);
        // Fire clusters glow brighter than ice or grass clusters (8/10/12 against 6/8/10) and
        // share the same height, radius and rareEvery steps.
        PURE_FIRE_CLUSTER_MEDIUM = cluster("pure_fire_cluster_medium", 4.0F, 3.0F, "pure_fire_shard", "debris_nugget", 12, 10);
        PURE_FIRE_CLUSTER_LARGE = cluster("pure_fire_cluster_large", 5.0F, 3.0F, "pure_fire_shard", "debris_nugget", 8, 12);
        // A light level of 12 makes this the brightest of the three nexuses.
        PURE_FIRE_NEXUS = nexus("pure_fire_nexus", PURE_FIRE_CLUSTER_SMALL, PURE_FIRE_CLUSTER_MEDIUM,
                PURE_FIRE_CLUSTER_LARGE, 12);

        // Pure grass plants — clusters drop grass shards and a rare enchanted golden apple.
        PURE_GRASS_CLUSTER_SMALL = cluster("pure_grass_cluster_small", 3.0F, 4.0F, "pure_grass_shard", "enchanted_golden_apple", 16, 6);
        PURE_GRASS_CLUSTER_MEDIUM = cluster("pure_grass_cluster_medium", 4.0F, 3.0F, "pure_grass_shard", "enchanted_golden_apple", 12, 8);
        PURE_GRASS_CLUSTER_LARGE = cluster("pure_grass_cluster_large", 5.0F, 3.0F, "pure_grass_shard", "enchanted_golden_apple", 8, 10);
        PURE_GRASS_NEXUS = nexus("pure_grass_nexus", PURE_GRASS_CLUSTER_SMALL, PURE_GRASS_CLUSTER_MEDIUM,
                PURE_GRASS_CLUSTER_LARGE, 7);

        // Runs only after every block above exists.
        ElementalParticles.register();
    }

    /**
     * Every nexus uses ice(1.5F), so the fire and grass nexuses also get the ice map color and
     * need the correct tool. The sound is swapped for amethyst, random ticks are on, and the light
     * level is the constant passed in.
     */
    private static Block nexus(String id, Block small, Block medium, Block large, int light) {
        return block(id,
                p -> new PureNexusBlock(p, small, medium, large),
                ice(1.5F).lightLevel(s -> light).randomTicks().sound(SoundType.AMETHYST));
    }

    /**
     * The lambda captures the arguments, so the registry-supplied properties and these values
     * together build the PureClusterBlock.
     */
    private static Block cluster(String id, float height, float radius, String shard, String cacheDrop,
                                 int rareEvery, int lightLevel) {
        return block(id,
                p -> new PureClusterBlock(height, radius, p, shard, cacheDrop, rareEvery),
                bud().lightLevel(s -> lightLevel));
    }

    /**
     * Adds noOcclusion here, so callers pass the set's plain properties. The base block must
     * already be registered and non-null.
     */
    private static Block stairs(String id, Block base, BlockBehaviour.Properties props) {
        return block(id, p -> new StairBlock(base.defaultBlockState(), p), props.noOcclusion());
    }

    /* ---- Property vocabulary ---- */

    private static BlockBehaviour.Properties ice(float strength) {
        // Each call builds a fresh Properties, so a noOcclusion() chained at a call site affects
        // only that one block.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.ICE)
                .strength(strength, 6.0F)
                .sound(SoundType.GLASS)
                .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties magma(float strength) {
        // The light level of 3 applies to the whole magma set, including its slabs, stairs and
        // walls.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_ORANGE)
                .strength(strength, 6.0F)
                .sound(SoundType.BASALT)
                .requiresCorrectToolForDrops()
                .lightLevel(s -> 3);
    }

    private static BlockBehaviour.Properties moss(float strength) {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.GRASS)
                .strength(strength, 6.0F)
                .sound(SoundType.MOSS)
                .requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties glass(MapColor color) {
        // The one-argument strength(0.3F) sets both hardness and resistance to 0.3. The three
        // false predicates stop glass from conducting redstone, suffocating entities or blocking
        // view.
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(0.3F)
                .sound(SoundType.GLASS)
                .noOcclusion()
                .isRedstoneConductor((s, l, p) -> false)
                .isSuffocating((s, l, p) -> false)
                .isViewBlocking((s, l, p, box) -> false);
    }

    private static BlockBehaviour.Properties bud() {
        // Every cluster gets the ice map color, the fire and grass clusters included.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.ICE)
                .strength(1.5F)
                .sound(SoundType.AMETHYST_CLUSTER)
                .noOcclusion()
                .requiresCorrectToolForDrops();
    }

    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory,
                               BlockBehaviour.Properties props) {
        Identifier rl = Mineversity.id(id);
        // Reuse the block already registered at this id.
        if (BuiltInRegistries.BLOCK.containsKey(rl)) {
            // On a hit, the factory and props passed in are ignored, so a changed property never
            // reaches a block that is already registered.
            return BuiltInRegistries.BLOCK.getValue(rl);
        }
        // Otherwise ModBlocks.register builds the block from the factory and properties.
        return ModBlocks.register(id, factory, props);
    }
}
