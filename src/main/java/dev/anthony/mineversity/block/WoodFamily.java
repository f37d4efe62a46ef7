/*
 * Registers a whole wood type from one path name and holds the resulting blocks in an object whose
 * fields never change. register creates the block set and wood type first, then every block, their
 * fire odds and finally the family object; registerItems must be called afterwards on that object,
 * because it reads each block's registry key to name the item. Leaves and saplings are nested
 * subclasses: the sapling's soil rule depends on whether the family is the winter one or a sand
 * family, and its second growth step is handed to the Grow callback given at registration.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.item.ModItems;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * A complete wood type registered in one call: logs, wood, stripped variants, planks,
 * stairs, slab, fence, gate, door, trapdoor, pressure plate, button, signs, leaves
 * and a sapling, plus their fire odds and block items.
 */
public final class WoodFamily {

    /**
     * The registry path every block name is built from, such as willow in willow_log.
     */
    public final String id;

    /**
     * All blocks are set once by the private constructor, so a family only comes from register.
     */
    public final Block log;
    public final Block wood;
    public final Block strippedLog;
    public final Block strippedWood;
    public final Block planks;
    public final Block stairs;
    public final Block slab;
    public final Block fence;
    public final Block fenceGate;
    public final Block door;
    public final Block trapdoor;
    public final Block plate;
    public final Block button;
    public final Block sign;
    public final Block wallSign;
    public final Block hangingSign;
    public final Block wallHangingSign;
    public final Block leaves;
    public final Block sapling;

    private WoodFamily(
            String id, Block log, Block wood, Block strippedLog, Block strippedWood,
            Block planks, Block stairs, Block slab, Block fence, Block fenceGate,
            Block door, Block trapdoor, Block plate, Block button,
            Block sign, Block wallSign, Block hangingSign, Block wallHangingSign,
            Block leaves, Block sapling) {
        this.id = id;
        this.log = log;
        this.wood = wood;
        this.strippedLog = strippedLog;
        this.strippedWood = strippedWood;
        this.planks = planks;
        this.stairs = stairs;
        this.slab = slab;
        this.fence = fence;
        this.fenceGate = fenceGate;
        this.door = door;
        this.trapdoor = trapdoor;
        this.plate = plate;
        this.button = button;
        this.sign = sign;
        this.wallSign = wallSign;
        this.hangingSign = hangingSign;
        this.wallHangingSign = wallHangingSign;
        this.leaves = leaves;
        this.sapling = sapling;
    }

    /**
     * Order matters: the set type and wood type must exist before the door, trapdoor, plate,
     * button, gate and signs that take them, and planks must be registered before the stairs that
     * copy their default state.
     */
    public static WoodFamily register(String path, MapColor logColor, MapColor plankColor,
            MapColor leafColor, boolean sandSapling, Grow grow) {
        // The set type carries the sounds and behaviour shared by the door, trapdoor, pressure
        // plate and button; the wood type wraps it for the fence gate and signs.
        BlockSetType set = BlockSetType.register(new BlockSetType(path));
        WoodType woodType = WoodType.register(new WoodType(path, set));

        // A single strength value sets hardness and blast resistance alike, so logs and wood get
        // 2.0 for both, while planks and their shapes get 2.0 hardness and 3.0 resistance.
        Block log = ModBlocks.register(path + "_log", RotatedPillarBlock::new, wood(logColor).strength(2.0F));
        Block wood = ModBlocks.register(path + "_wood", RotatedPillarBlock::new, wood(logColor).strength(2.0F));
        // Stripped variants take the plank colour on the map instead of the bark colour.
        Block strippedLog = ModBlocks.register("stripped_" + path + "_log", RotatedPillarBlock::new, wood(plankColor).strength(2.0F));
        Block strippedWood = ModBlocks.register("stripped_" + path + "_wood", RotatedPillarBlock::new, wood(plankColor).strength(2.0F));
        Block planks = ModBlocks.register(path + "_planks", Block::new, wood(plankColor).strength(2.0F, 3.0F));
        // The stairs take the planks' default state as their base, which is why planks is
        // registered just before.
        Block stairs = ModBlocks.register(path + "_stairs",
                p -> new StairBlock(planks.defaultBlockState(), p), wood(plankColor).strength(2.0F, 3.0F).noOcclusion());
        Block slab = ModBlocks.register(path + "_slab", SlabBlock::new, wood(plankColor).strength(2.0F, 3.0F));
        // forceSolidOn makes the fence and gate count as solid even though their shapes are thin.
        Block fence = ModBlocks.register(path + "_fence", FenceBlock::new, wood(plankColor).strength(2.0F, 3.0F).forceSolidOn());
        Block fenceGate = ModBlocks.register(path + "_fence_gate", p -> new FenceGateBlock(woodType, p), wood(plankColor).strength(2.0F, 3.0F).forceSolidOn());
        Block door = ModBlocks.register(path + "_door", p -> new DoorBlock(set, p),
                wood(plankColor).strength(3.0F).noOcclusion().pushReaction(PushReaction.POPPED));
        // Mobs can never spawn on the trapdoor.
        Block trapdoor = ModBlocks.register(path + "_trapdoor", p -> new TrapDoorBlock(set, p),
                wood(plankColor).strength(3.0F).noOcclusion()
                        .isValidSpawn((s, w, pos, e) -> Blocks.never(s, w, pos, e)));
        Block plate = ModBlocks.register(path + "_pressure_plate", p -> new PressurePlateBlock(set, p),
                wood(plankColor).noCollision().strength(0.5F).pushReaction(PushReaction.POPPED));
        // 30 is how many ticks the button stays pressed before releasing.
        Block button = ModBlocks.register(path + "_button", p -> new ButtonBlock(set, 30, p),
                wood(plankColor).noCollision().strength(0.5F).pushReaction(PushReaction.POPPED));

        // One Properties instance is shared by all four sign blocks, so they break, sound and pop
        // the same way.
        BlockBehaviour.Properties signProps = sign(plankColor);
        Block sign = ModBlocks.register(path + "_sign", p -> new StandingSignBlock(woodType, p), signProps);
        Block wallSign = ModBlocks.register(path + "_wall_sign", p -> new WallSignBlock(woodType, p), signProps);
        Block hangingSign = ModBlocks.register(path + "_hanging_sign", p -> new CeilingHangingSignBlock(woodType, p), signProps);
        Block wallHangingSign = ModBlocks.register(path + "_wall_hanging_sign", p -> new AnyWallHangingSignBlock(woodType, p), signProps);

        // The winter wood gets snowy leaves and a sapling that takes to snow.
        boolean snowy = "winter".equals(path);
        // For the path winter the block is a SnowLeaves; every other path gets plain FamilyLeaves.
        Block leaves = ModBlocks.register(path + "_leaves", snowy ? SnowLeaves::new : FamilyLeaves::new, leaves(leafColor));
        // Both the sand flag and the snowy flag reach the sapling; if both were true the snowy
        // soil rule wins, since mayPlaceOn checks it first. randomTicks lets the sapling advance
        // without bone meal.
        Block sapling = ModBlocks.register(path + "_sapling",
                p -> new FamilySapling(grow, sandSapling, snowy, p),
                BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().randomTicks()
                        .instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.POPPED));

        // Burn and spread odds for the flammable parts.
        FlammableBlockRegistry flames = FlammableBlockRegistry.getDefaultInstance();
        // Each add takes burn odds then spread odds: logs and wood sit at 5 and 5, planks and
        // their shapes spread faster at 20, and leaves are highest at 30 and 60. Doors, trapdoors,
        // plates, buttons, signs and the sapling get no entry here.
        flames.add(log, 5, 5);
        flames.add(wood, 5, 5);
        flames.add(strippedLog, 5, 5);
        flames.add(strippedWood, 5, 5);
        flames.add(planks, 5, 20);
        flames.add(stairs, 5, 20);
        flames.add(slab, 5, 20);
        flames.add(fence, 5, 20);
        flames.add(fenceGate, 5, 20);
        flames.add(leaves, 30, 60);

        return new WoodFamily(path, log, wood, strippedLog, strippedWood, planks, stairs, slab, fence, fenceGate,
                door, trapdoor, plate, button, sign, wallSign, hangingSign, wallHangingSign, leaves, sapling);
    }

    /** Registers the family's block items; the sign items stack to 16. */
    public void registerItems() {
        // The fifteen non-sign blocks get plain block items; the four sign blocks are covered by
        // the two sign items below.
        item(log);
        item(wood);
        item(strippedLog);
        item(strippedWood);
        item(planks);
        item(stairs);
        item(slab);
        item(fence);
        item(fenceGate);
        item(door);
        item(trapdoor);
        item(plate);
        item(button);
        item(leaves);
        item(sapling);
        // The sign item is named after the standing sign's block key, and places either that block
        // or its wall counterpart depending on the face clicked.
        String signPath = BuiltInRegistries.BLOCK.getKey(sign).getPath();
        ModItems.register(signPath,
                p -> new SignItem(sign, wallSign, p),
                new Item.Properties().stacksTo(16));
        // The same pairing for hanging signs: one item, named after the ceiling block, covers the
        // ceiling and wall hanging signs.
        String hangingSignPath = BuiltInRegistries.BLOCK.getKey(hangingSign).getPath();
        ModItems.register(hangingSignPath,
                p -> new HangingSignItem(hangingSign, wallHangingSign, p),
                new Item.Properties().stacksTo(16));
    }

    /**
     * Reads the block's registry key, so the block must already be registered; the item then
     * shares its path, for example willow_planks.
     */
    private static void item(Block block) {
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        ModItems.register(path, p -> new BlockItem(block, p),
                new Item.Properties());
    }

    /** Registers an extra flammable leaf block with the family's leaf behaviour. */
    public static Block extraLeaves(String path, MapColor color) {
        // Uses the same leaf properties and fire odds as a family's leaves, but always the plain
        // FamilyLeaves class, with no snowflakes.
        Block leaves = ModBlocks.register(path, FamilyLeaves::new, leaves(color));
        FlammableBlockRegistry.getDefaultInstance().add(leaves, 30, 60);
        return leaves;
    }

    private static BlockBehaviour.Properties leaves(MapColor color) {
        // Leaves never suffocate, never block vision and never conduct redstone, and only ocelots
        // or parrots may spawn on them; randomTicks keeps the random tick updates that leaf blocks
        // rely on.
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(0.2F)
                .randomTicks()
                .sound(SoundType.GRASS)
                .noOcclusion()
                .isValidSpawn((s, w, pos, e) -> Blocks.ocelotOrParrot(s, w, pos, e))
                .isSuffocating(Blocks::never)
                .isViewBlocking((s, w, pos, b) -> false)
                .ignitedByLava()
                .pushReaction(PushReaction.POPPED)
                .isRedstoneConductor(Blocks::never);
    }

    private static BlockBehaviour.Properties wood(MapColor color) {
        // Shared base for logs, planks and their shapes: bass note-block sound, wood sounds and
        // ignition by lava; each caller adds its own strength.
        return BlockBehaviour.Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).sound(SoundType.WOOD).ignitedByLava();
    }

    private static BlockBehaviour.Properties sign(MapColor color) {
        // Signs have no collision and are forced solid, so they can be walked through and still
        // count as solid; a piston pops them off instead of pushing them.
        return BlockBehaviour.Properties.of().mapColor(color).forceSolidOn()
                .instrument(NoteBlockInstrument.BASS).noCollision().strength(1.0F).ignitedByLava()
                .sound(SoundType.WOOD).pushReaction(PushReaction.POPPED);
    }

    /**
     * Callback that builds the actual tree once the sapling reaches its second stage, such as
     * WillowTrees::grow for willow.
     */
    @FunctionalInterface
    public interface Grow {
        boolean grow(LevelAccessor level, BlockPos pos, RandomSource random);
    }

    /**
     * Leaves of every wood type; their falling-leaf particles are spawned by {@link LeafFall}.
     */
    public static class FamilyLeaves extends UntintedParticleLeavesBlock {
        public FamilyLeaves(BlockBehaviour.Properties properties) {
            // Uses the vanilla pale oak leaf particle and no ambient sound; the falling-particle
            // spawn itself is overridden below.
            super(0.01F, ParticleTypes.PALE_OAK_LEAVES,
                    AmbientLeavesBlockSoundPlayer.noAmbientSound(),
                    properties);
        }

        protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
            // Passes this block so LeafFall knows which leaves the particle comes from.
            LeafFall.spawn(level, pos, random, this);
        }
    }

    /**
     * Leaves that now and then also drop a drifting snowflake.
     */
    public static final class SnowLeaves extends FamilyLeaves {
        public SnowLeaves(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            super.animateTick(state, level, pos, random);
            // One animate tick in ten adds a snowflake at a random point inside the block, sinking
            // slowly at -0.02 per tick with no sideways drift.
            if (random.nextInt(10) == 0) {
                level.addParticle(ParticleTypes.SNOWFLAKE,
                        pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                        pos.getZ() + random.nextDouble(), 0.0, -0.02, 0.0);
            }
        }
    }

    /**
     * A sapling that grows: two stages, then the family's own {@link Grow} builds
     * the tree.
     */
    public static final class FamilySapling extends SaplingBlock {
        /**
         * Set once in the constructor; prismSand and snowy pick the soil rule, grow the tree
         * builder.
         */
        private final Grow grow;
        private final boolean prismSand;
        private final boolean snowy;

        public FamilySapling(Grow grow, boolean prismSand, BlockBehaviour.Properties properties) {
            // Shorthand for a sapling that is not snowy.
            this(grow, prismSand, false, properties);
        }

        public FamilySapling(Grow grow, boolean prismSand, boolean snowy, BlockBehaviour.Properties properties) {
            // The OAK grower handed to the superclass is not what advanceTree below uses; that
            // override calls grow instead.
            super(TreeGrower.OAK, properties);
            this.grow = grow;
            this.prismSand = prismSand;
            this.snowy = snowy;
        }

        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // The checks run in order, so a snowy sapling accepts snow block, grass, dirt or a
            // snow layer even if prismSand is also set.
            if (snowy) {
                return state.is(Blocks.SNOW_BLOCK)
                        || state.is(Blocks.GRASS_BLOCK)
                        || state.is(Blocks.DIRT)
                        || state.is(Blocks.SNOW);
            }
            if (prismSand) {
                // A sand sapling grows on prismatic sand only, not on ordinary soil.
                return state.is(DeeperCavesBlocks.PRISMATIC_SAND);
            }
            // Otherwise any vegetation or dirt tag block, grass, podzol, mud or moss block will
            // do.
            return state.is(BlockTags.SUPPORTS_VEGETATION)
                    || state.is(BlockTags.DIRT)
                    || state.is(Blocks.GRASS_BLOCK)
                    || state.is(Blocks.PODZOL)
                    || state.is(Blocks.MUD)
                    || state.is(Blocks.MOSS_BLOCK);
        }

        /** Bone meal only works while the ground below can still hold the sapling. */
        public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
            // Checks the block below with the same soil rule as placement; for example a snowy
            // sapling over stone gives false, so bone meal is refused.
            return mayPlaceOn(level.getBlockState(pos.below()), level, pos.below());
        }

        @Override
        public void advanceTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
            // The first call only moves STAGE from 0 to 1 and tells clients, so two advances are
            // needed before a tree appears.
            if (state.getValue(STAGE) == 0) {
                level.setBlock(pos, state.cycle(STAGE), Block.UPDATE_CLIENTS);
                return;
            }
            // At stage 1 the family's callback builds the tree; if it places nothing, the sapling
            // stays at stage 1 and the next advance tries again.
            this.grow.grow(level, pos, random);
        }
    }
}
