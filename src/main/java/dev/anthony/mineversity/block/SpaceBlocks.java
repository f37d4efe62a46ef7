/*
 * Creates the space-theme blocks and stores each one in a public static field and in ALL.
 * register() fills every field through small builders (solid, shaped, light, glass, pane, metal,
 * machine), and each builder describes strength, blast resistance, sound, tool rule, light and
 * occlusion in a BlockBehaviourProps. put() then either reuses a block already in the registry
 * under that id or hands the built properties to ModBlocks.register. Fields stay null until
 * register() runs, and order matters: PRISMATIC must be set before PRISMATIC_STAIRS is built. The
 * nested subclasses add particles, a sneak-click sound and redstone-driven light.
 */
package dev.anthony.mineversity.block;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.particle.SpaceParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Space-theme blocks: decorative palettes, oilsteel architecture, machine
 * blocks, asteroid and comet terrain, ores and crystal blocks, plus the
 * interactive {@link ConsoleBlock}.
 *
 * <p>Blocks are built from a small property helper and registered through
 * {@link ModBlocks#register}.
 */
public final class SpaceBlocks {

    /** Every block here, in registration order. */
    public static final List<Block> ALL = new ArrayList<>();

    /**
     * Static holder only; all state lives in the static fields.
     */
    private SpaceBlocks() {}

    // ---- Prismatic palette -----------------------------------------------
    public static Block STAR_LIGHT;
    public static Block PRISMATIC;
    public static Block PRISMATIC_BRICKS;
    public static Block POLISHED_PRISMATIC;
    public static Block PRISMATIC_STAIRS;
    public static Block PRISMATIC_SLAB;
    public static Block PRISMATIC_WALL;
    public static Block PRISMATIC_GLASS;
    public static Block PRISMATIC_LAMP;

    // ---- Neon palette ----------------------------------------------------
    public static Block NEON_PINK;
    public static Block NEON_CYAN;
    public static Block NEON_LIME;
    public static Block NEON_PURPLE;
    public static Block NEON_WHITE;

    // ---- Cleartech glass -------------------------------------------------
    public static Block CLEARTECH_GLASS;
    public static Block CLEARTECH_PANE;
    public static Block CLEARTECH_REINFORCED;

    // ---- Oilsteel architecture ------------------------------------------
    public static Block OILSTEEL;
    public static Block OILSTEEL_PLATED;
    public static Block OILSTEEL_BEAM;
    public static Block OILSTEEL_GRATED;

    // ---- Oilsteel functional ---------------------------------------------
    public static Block OILSTEEL_DOOR;
    public static Block OILSTEEL_TRAPDOOR;
    public static Block OILSTEEL_BARS;

    // ---- Machine gear ----------------------------------------------------
    public static Block MACHINE_CONSOLE;
    public static Block MACHINE_PIPE;
    public static Block MACHINE_TANK;
    public static Block MACHINE_PUMP;
    public static Block MACHINE_GENERATOR;

    // ---- Asteroid terrain ------------------------------------------------
    public static Block ASTEROID_STONE;
    public static Block ASTEROID_COBBLE;

    // ---- Comet palette + ores + crystal blocks ---------------------------
    public static Block COMET;
    public static Block COBBLED_COMET;
    public static Block COMET_BRICKS;
    public static Block POLISHED_COMET;
    public static Block COBBLED_COMET_BRICKS;
    public static Block COMET_GALAXITE_ORE;
    public static Block COMET_VOIDIRON_ORE;
    public static Block COMET_LUNITE_ORE;
    public static Block GALAXITE_BLOCK;
    public static Block VOIDIRON_BLOCK;
    public static Block LUNITE_BLOCK;

    /**
     * Registers (or re-binds) all these blocks. If an id is already present in
     * the block registry, the existing instance is reused instead of registering
     * a new one.
     */
    public static void register() {
        // Particle registration runs before any block below is built.
        SpaceParticles.register();
        // Prismatic palette
        STAR_LIGHT = light("star_light", StarLightBlock::new);
        PRISMATIC = solid("prismatic_block", 1.5f, 6.0f, SoundType.AMETHYST, true);
        PRISMATIC_BRICKS = solid("prismatic_bricks", 1.5f, 6.0f, SoundType.AMETHYST, true);
        POLISHED_PRISMATIC = solid("polished_prismatic", 1.5f, 6.0f, SoundType.AMETHYST, true);
        // PrismaticStairs reads SpaceBlocks.PRISMATIC.defaultBlockState() in its constructor, so
        // this line must stay after PRISMATIC is assigned; moved above it, the call would hit a
        // null field.
        PRISMATIC_STAIRS = shaped("prismatic_stairs", PrismaticStairs::new, 1.5f, true);
        PRISMATIC_SLAB = shaped("prismatic_slab", SlabBlock::new, 1.5f, true);
        PRISMATIC_WALL = shaped("prismatic_wall", WallBlock::new, 1.5f, true);
        PRISMATIC_GLASS = glass("prismatic_glass");
        PRISMATIC_LAMP = light("prismatic_lamp", Block::new);
        // Neon palette (lamps)
        NEON_PINK = light("neon_block_pink", Block::new);
        NEON_CYAN = light("neon_block_cyan", Block::new);
        NEON_LIME = light("neon_block_lime", Block::new);
        NEON_PURPLE = light("neon_block_purple", Block::new);
        NEON_WHITE = light("neon_block_white", Block::new);
        // Cleartech glass
        CLEARTECH_GLASS = glass("cleartech_glass");
        // Panes reuse IronBarsBlock, so they join up with neighbouring panes and walls the same
        // way bars do.
        CLEARTECH_PANE = pane("cleartech_glass_pane");
        // Built inline instead of through glass() to get strength 2.0 and blast resistance 12.0
        // instead of 0.3 and 0.3, plus the tool requirement (false here, so it drops by hand).
        CLEARTECH_REINFORCED = put("cleartech_glass_reinforced", ClearGlass::new, BlockBehaviourProps.of(2.0f, 12.0f, SoundType.GLASS, false, 0).cutout());
        // Oilsteel architecture
        OILSTEEL = metal("oilsteel_block", Block::new, false);
        OILSTEEL_PLATED = metal("oilsteel_plated", Block::new, false);
        // The last argument turns on cutout (noOcclusion). It is set for the beam, grated block,
        // door, trapdoor and bars, and left off for the two full oilsteel cubes.
        OILSTEEL_BEAM = metal("oilsteel_beam", RotatedPillarBlock::new, true);
        OILSTEEL_GRATED = metal("oilsteel_grated", Block::new, true);
        // Oilsteel functional
        OILSTEEL_DOOR = metal("oilsteel_door", p -> new DoorBlock(BlockSetType.IRON, p), true);
        OILSTEEL_TRAPDOOR = metal("oilsteel_trapdoor", p -> new TrapDoorBlock(BlockSetType.IRON, p), true);
        OILSTEEL_BARS = metal("oilsteel_bars", IronBarsBlock::new, true);
        // Machine gear
        MACHINE_CONSOLE = machine("machine_console", ConsoleBlock::new);
        MACHINE_PIPE = machine("machine_pipe", RotatedPillarBlock::new);
        MACHINE_TANK = machine("machine_tank", Block::new);
        MACHINE_PUMP = machine("machine_pump", Block::new);
        // GeneratorBlock replaces the constant light level 0 that machine() sets with a level that
        // depends on the block's state.
        MACHINE_GENERATOR = machine("machine_generator_husk", GeneratorBlock::new);
        // Asteroid terrain
        ASTEROID_STONE = solid("asteroid_stone", 1.5f, 6.0f, SoundType.TUFF, true);
        // Cobbled variants use strength 2.0 against 1.5 for the smooth stones; blast resistance
        // stays 6.0.
        ASTEROID_COBBLE = solid("asteroid_cobble", 2.0f, 6.0f, SoundType.TUFF, true);
        // Comet palette
        COMET = solid("comet", 1.5f, 6.0f, SoundType.TUFF, true);
        COBBLED_COMET = solid("cobbled_comet", 2.0f, 6.0f, SoundType.TUFF, true);
        COMET_BRICKS = solid("comet_bricks", 1.5f, 6.0f, SoundType.TUFF, true);
        POLISHED_COMET = solid("polished_comet", 1.5f, 6.0f, SoundType.TUFF, true);
        COBBLED_COMET_BRICKS = solid("cobbled_comet_bricks", 1.5f, 6.0f, SoundType.TUFF, true);
        // Comet ores + crystal blocks
        COMET_GALAXITE_ORE = solid("comet_galaxite_ore", 3.0f, 3.0f, SoundType.STONE, true);
        COMET_VOIDIRON_ORE = solid("comet_voidiron_ore", 3.0f, 3.0f, SoundType.STONE, true);
        COMET_LUNITE_ORE = solid("comet_lunite_ore", 3.0f, 3.0f, SoundType.STONE, true);
        GALAXITE_BLOCK = solid("galaxite_block", 5.0f, 6.0f, SoundType.METAL, true);
        VOIDIRON_BLOCK = solid("voidiron_block", 5.0f, 6.0f, SoundType.METAL, true);
        LUNITE_BLOCK = solid("lunite_block", 5.0f, 6.0f, SoundType.METAL, true);
    }

    // ---- Builders --------------------------------------------------------

    private static Block solid(String name, float strength, float blastResist, SoundType sound, boolean tool) {
        // Emits no light and keeps full occlusion.
        BlockBehaviourProps props = BlockBehaviourProps.of(strength, blastResist, sound, tool, 0);
        return put(name, Block::new, props);
    }

    /** Non-cube shapes (stairs/slab/wall): no occlusion, amethyst sound. */
    private static Block shaped(String name, Function<BlockBehaviour.Properties, Block> ctor, float strength, boolean tool) {
        // Blast resistance is fixed at 6.0 whatever strength is passed.
        return put(name, ctor, BlockBehaviourProps.of(strength, 6.0f, SoundType.AMETHYST, tool, 0).cutout());
    }

    private static Block light(String name, Function<BlockBehaviour.Properties, Block> ctor) {
        // Light level 15 in every state, strength 0.3, and no tool needed for drops, so these
        // break quickly and always drop.
        return put(name, ctor, BlockBehaviourProps.of(0.3f, 0.3f, SoundType.GLASS, false, 15));
    }

    private static Block glass(String name) {
        return put(name, ClearGlass::new, BlockBehaviourProps.of(0.3f, 0.3f, SoundType.GLASS, false, 0).cutout());
    }

    private static Block pane(String name) {
        return put(name, IronBarsBlock::new, BlockBehaviourProps.of(0.3f, 0.3f, SoundType.GLASS, false, 0).cutout());
    }

    private static Block metal(String name, Function<BlockBehaviour.Properties, Block> ctor, boolean cutout) {
        // Strength 5.0 and blast resistance 1200.0, and a tool is needed for drops. cutout()
        // changes props in place, so its return value can be ignored.
        BlockBehaviourProps props = BlockBehaviourProps.of(5.0f, 1200.0f, SoundType.COPPER, true, 0);
        if (cutout) { props.cutout(); }
        return put(name, ctor, props);
    }

    private static Block machine(String name, Function<BlockBehaviour.Properties, Block> ctor) {
        return put(name, ctor, BlockBehaviourProps.of(3.5f, 6.0f, SoundType.METAL, true, 0));
    }

    /**
     * Registers the block, or reuses the already-registered block with the same id.
     */
    private static Block put(String path, Function<BlockBehaviour.Properties, Block> ctor, BlockBehaviourProps props) {
        // On a repeat call the id is already present, so the existing instance is bound to the
        // field and added to ALL. The props passed in are then never built.
        if (BuiltInRegistries.BLOCK.containsKey(Mineversity.id(path))) {
            Block existing = BuiltInRegistries.BLOCK.getValue(Mineversity.id(path));
            ALL.add(existing);
            return existing;
        }
        // Only here is props.build() called and a new block created.
        Block block = ModBlocks.register(path, ctor, props.build());
        ALL.add(block);
        return block;
    }

    /** Small property builder that keeps the noise out of the register calls. */
    private static final class BlockBehaviourProps {
        /**
         * strength becomes destroy time and explosion becomes blast resistance, both through
         * Properties.strength.
         */
        private final float strength;
        private final float explosion;
        private final SoundType sound;
        /**
         * When true, build() calls requiresCorrectToolForDrops; no specific tool is named here.
         */
        private final boolean pickaxe;
        private final int light;
        /**
         * The only mutable field. It starts false and is set once by cutout().
         */
        private boolean cutout;

        private BlockBehaviourProps(float strength, float explosion, SoundType sound, boolean pickaxe, int light) {
            this.strength = strength;
            this.explosion = explosion;
            this.sound = sound;
            this.pickaxe = pickaxe;
            this.light = light;
        }

        static BlockBehaviourProps of(float strength, float explosion, SoundType sound, boolean pickaxe, int light) {
            return new BlockBehaviourProps(strength, explosion, sound, pickaxe, light);
        }

        /**
         * Returns this so a call can be chained straight after of(...).
         */
        BlockBehaviourProps cutout() {
            this.cutout = true;
            return this;
        }

        BlockBehaviour.Properties build() {
            // The light lambda ignores the state, so every state of the block emits the same
            // level.
            var props = BlockBehaviour.Properties.of()
                    .strength(strength, explosion)
                    .sound(sound)
                    .lightLevel(state -> light);
            if (pickaxe) { props = props.requiresCorrectToolForDrops(); }
            // noOcclusion stops neighbouring faces from being culled behind panes, glass and
            // non-cube shapes.
            if (cutout) { props = props.noOcclusion(); }
            return props;
        }
    }

    // ======================================================================
    // Custom block subclasses
    // ======================================================================

    /** Occasionally emits a twinkle particle above the block. */
    public static final class StarLightBlock extends Block {
        public StarLightBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Fires on roughly one in 30 animate ticks. The particle spawns at the horizontal
            // centre just above the top face (y + 1.05) and drifts upward at 0.01 per tick. The
            // null check skips spawning when the particle type is unset.
            if (SpaceParticles.STAR_TWINKLE != null && random.nextInt(30) == 0) {
                level.addParticle(SpaceParticles.STAR_TWINKLE,
                        pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, 0.0, 0.01, 0.0);
            }
        }
    }

    /** Transparent glass block. */
    public static final class ClearGlass extends TransparentBlock {
        public ClearGlass(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /** Prismatic staircase based on the prismatic block's default state. */
    public static final class PrismaticStairs extends StairBlock {
        public PrismaticStairs(BlockBehaviour.Properties properties) {
            // super receives the prismatic block's default state, which gives the stairs their
            // base block state.
            super(SpaceBlocks.PRISMATIC.defaultBlockState(), properties);
        }
    }

    /**
     * The space console. Sneak-use plays a button click; ordinary use passes.
     */
    public static final class ConsoleBlock extends Block {
        public ConsoleBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Without sneaking it returns PASS, so the click is left for other handling, such as
            // using the held item.
            if (!player.isShiftKeyDown()) {
                return InteractionResult.PASS;
            }
            // The sound plays only on the logical server. With a null player it goes to every
            // nearby player, including the one who clicked, at volume 0.5 and pitch 1.0. Both
            // sides still return SUCCESS.
            if (!level.isClientSide()) {
                level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.5f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Husk of the generator: tracks a POWERED flag from neighbouring redstone and
     * emits light while powered.
     */
    public static final class GeneratorBlock extends Block {
        /**
         * Reuses the shared POWERED boolean property rather than defining a new one.
         */
        public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

        public GeneratorBlock(BlockBehaviour.Properties properties) {
            // Light is 7 while POWERED is true and 0 otherwise. This replaces the constant lambda
            // set by BlockBehaviourProps.build().
            super(properties.lightLevel(state -> state.getValue(POWERED) ? 7 : 0));
            // Unpowered by default. Placement reads the current neighbour signal, so a freshly
            // placed generator next to an active source starts powered.
            this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, Boolean.FALSE));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(POWERED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Reads the redstone signal at the position being placed into. For example, placing
            // the block beside an active lever gives POWERED=true and light 7 at once.
            return this.defaultBlockState().setValue(POWERED,
                    context.getLevel().hasNeighborSignal(context.getClickedPos()));
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                Orientation orientation, boolean movedByPiston) {
            // Recomputes power from scratch on each neighbour update instead of using the updating
            // neighbour's block or orientation.
            boolean powered = level.hasNeighborSignal(pos);
            // Writes only when the value changes, so unrelated neighbour updates cause no block
            // update. When a lever turns off, powered becomes false while the state still says
            // true, so the state flips and the light drops to 0.
            if (powered != state.getValue(POWERED)) {
                // UPDATE_ALL notifies neighbours and sends the change to clients so lighting and
                // rendering refresh.
                level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
            }
        }
    }
}
