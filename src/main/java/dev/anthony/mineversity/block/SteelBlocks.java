/*
 * Registers steel and bronze blocks built on the vanilla copper block classes, plus one space
 * platform, and keeps lookup tables over them. init() builds each block through register(), which
 * hands the factory and properties to ModBlocks.register and then records the result in ALL,
 * BY_PATH and, when flagged, CHESTS or STATUES. The order of calls in init() matters: cut and
 * bronzeCut must be assigned before the stairs and slab entries that copy them. Every nested block
 * class takes an optional next block, and init() always passes null, so getNext is empty and no
 * random ticks run. steelPath maps a copper block path to the matching steel path name.
 */
package dev.anthony.mineversity.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CopperBulbBlock;
import net.minecraft.world.level.block.CopperChestBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.WeatheringCopperBarsBlock;
import net.minecraft.world.level.block.WeatheringCopperBulbBlock;
import net.minecraft.world.level.block.WeatheringCopperChainBlock;
import net.minecraft.world.level.block.WeatheringCopperChestBlock;
import net.minecraft.world.level.block.WeatheringCopperDoorBlock;
import net.minecraft.world.level.block.WeatheringCopperFullBlock;
import net.minecraft.world.level.block.WeatheringCopperGolemStatueBlock;
import net.minecraft.world.level.block.WeatheringCopperGrateBlock;
import net.minecraft.world.level.block.WeatheringCopperSlabBlock;
import net.minecraft.world.level.block.WeatheringCopperStairBlock;
import net.minecraft.world.level.block.WeatheringCopperTrapDoorBlock;
import net.minecraft.world.level.block.WeatheringLanternBlock;
import net.minecraft.world.level.block.WeatheringLightningRodBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Steel and bronze counterparts of the copper block set; none of them weather. */
public final class SteelBlocks {
    /**
     * Filled in registration order. all() returns this list itself, so callers see later additions
     * and can change it.
     */
    private static final List<Block> ALL = new ArrayList<>();
    /**
     * Keyed by the exact path given to register(). SPACE_PLATFORM does not pass through
     * register(), so it is not in this map or in ALL.
     */
    private static final Map<String, Block> BY_PATH = new HashMap<>();
    /**
     * register() adds a block here when its chest flag is true. isChest() answers from this set.
     */
    private static final Set<Block> CHESTS = new HashSet<>();
    /**
     * register() adds a block here when its statue flag is true. isStatue() answers from this set.
     */
    private static final Set<Block> STATUES = new HashSet<>();

    /**
     * Holds cut_steel once init() has registered it. The stairs factory and cutCopy() both read
     * it, so it must be set before either runs.
     */
    private static Block cut;
    /**
     * Null until the last step of init() assigns it.
     */
    public static Block SPACE_PLATFORM;

    private SteelBlocks() {
    }

    /**
     * Must run once before the lookup methods give answers. Calling it again would register the
     * same paths a second time.
     */
    public static void init() {
        register("steel_block", p -> new SteelFull(WeatherState.UNAFFECTED, p, null), metal(), false, false);
        // Assigned here because the cut_steel_stairs and cut_steel_slab entries just below read
        // cut.
        cut = register("cut_steel", p -> new SteelFull(WeatherState.UNAFFECTED, p, null), metal(), false, false);
        register("chiseled_steel", p -> new SteelFull(WeatherState.UNAFFECTED, p, null), metal(), false, false);
        // The stairs take the cut steel default state as their base state. The lambda reads the
        // cut field, so it sees whatever cut holds when the factory runs.
        register("cut_steel_stairs",
                p -> new SteelStairs(WeatherState.UNAFFECTED, cut.defaultBlockState(), p, null),
                cutCopy(), false, false);
        register("cut_steel_slab", p -> new SteelSlab(WeatherState.UNAFFECTED, p, null), cutCopy(), false, false);
        register("steel_door",
                p -> new SteelDoor(WeatherState.UNAFFECTED, p, null), door(), false, false);
        register("steel_trapdoor", p -> new SteelTrap(WeatherState.UNAFFECTED, p, null), trapdoor(), false, false);
        register("steel_grate", p -> new SteelGrate(WeatherState.UNAFFECTED, p, null), grate(), false, false);
        register("steel_bulb", p -> new SteelBulb(WeatherState.UNAFFECTED, p, null), bulb(), false, false);
        register("steel_bars", p -> new SteelBars(WeatherState.UNAFFECTED, p, null), bars(), false, false);
        register("steel_chain", p -> new SteelChain(WeatherState.UNAFFECTED, p, null), chain(), false, false);
        register("steel_lantern", p -> new SteelLantern(WeatherState.UNAFFECTED, p, null), lantern(), false, false);
        // The true chest flag puts this block in CHESTS. The final false is the chest's waxed
        // flag.
        register("steel_chest",
                p -> new SteelChest(WeatherState.UNAFFECTED, p, null, false), metal(), true, false);
        register("steel_lightning_rod", p -> new SteelRod(WeatherState.UNAFFECTED, p, null), rod(), false, false);

        // metal() returns a new Properties each call, so recoloring here leaves the steel entries
        // above unchanged. This one object is then passed to bronze_block, cut_bronze,
        // chiseled_bronze and bronze_chest.
        var bronze = metal().mapColor(MapColor.TERRACOTTA_YELLOW);
        register("bronze_block", p -> new SteelFull(WeatherState.UNAFFECTED, p, null), bronze, false, false);
        // Kept in a local variable, not a field, because only the bronze stairs and slab below
        // need it.
        var bronzeCut = register("cut_bronze", p -> new SteelFull(WeatherState.UNAFFECTED, p, null),
                bronze, false, false);
        register("chiseled_bronze", p -> new SteelFull(WeatherState.UNAFFECTED, p, null),
                bronze, false, false);
        // Built from a full copy of cut bronze, like the steel stairs, with view blocking turned
        // off.
        register("cut_bronze_stairs",
                p -> new SteelStairs(WeatherState.UNAFFECTED, bronzeCut.defaultBlockState(), p, null),
                BlockBehaviour.Properties.ofFullCopy(bronzeCut)
                        .isViewBlocking((s, g, q, e) -> false), false, false);
        register("cut_bronze_slab", p -> new SteelSlab(WeatherState.UNAFFECTED, p, null),
                BlockBehaviour.Properties.ofFullCopy(bronzeCut), false, false);
        // The door, trapdoor, grate, bulb, bars, chain, lantern and rod helpers return light gray
        // properties. Each bronze entry overrides that color after the call.
        register("bronze_door", p -> new SteelDoor(WeatherState.UNAFFECTED, p, null),
                door().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_trapdoor", p -> new SteelTrap(WeatherState.UNAFFECTED, p, null),
                trapdoor().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_grate", p -> new SteelGrate(WeatherState.UNAFFECTED, p, null),
                grate().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_bulb", p -> new SteelBulb(WeatherState.UNAFFECTED, p, null),
                bulb().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_bars", p -> new SteelBars(WeatherState.UNAFFECTED, p, null),
                bars().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_chain", p -> new SteelChain(WeatherState.UNAFFECTED, p, null),
                chain().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_lantern", p -> new SteelLantern(WeatherState.UNAFFECTED, p, null),
                lantern().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);
        register("bronze_chest",
                p -> new SteelChest(WeatherState.UNAFFECTED, p, null, false), bronze, true, false);
        register("bronze_lightning_rod", p -> new SteelRod(WeatherState.UNAFFECTED, p, null),
                rod().mapColor(MapColor.TERRACOTTA_YELLOW), false, false);

        // Registered directly through ModBlocks, so it is not added to ALL, BY_PATH, CHESTS or
        // STATUES.
        SPACE_PLATFORM = ModBlocks.register("space_platform",
                p -> new SteelGrate(WeatherState.UNAFFECTED, p, null),
                grate().mapColor(MapColor.GOLD));
    }

    public static List<Block> all() {
        return ALL;
    }

    /**
     * Returns null for an unknown path, and for every path before init() runs.
     */
    public static Block byPath(String path) {
        return BY_PATH.get(path);
    }

    public static boolean isChest(Block block) {
        return CHESTS.contains(block);
    }

    public static boolean isStatue(Block block) {
        return STATUES.contains(block);
    }

    /** Steel does not weather, so every block is UNAFFECTED. */
    public static WeatherState age(Block block) {
        return WeatherState.UNAFFECTED;
    }

    /** Steel has no waxed or scraped forms. */
    public static Block wax(Block block) {
        return null;
    }

    /**
     * Returns null for every block.
     */
    public static Block waxOff(Block block) {
        return null;
    }

    /**
     * Returns null for every block.
     */
    public static Block scrape(Block block) {
        return null;
    }

    /** The steel twin of a copper block path, or null if it has none. Ores, torches and raw copper
     *  return null. */
    public static String steelPath(String path) {
        // These are plain substring tests, so "copper_ore", "deepslate_copper_ore" and
        // "copper_torch" all return null. A null path throws a NullPointerException at the first
        // contains call.
        if (path.contains("ore") || path.contains("torch") || path.contains("raw_copper")) {
            return null;
        }
        // "lightning_rod" is accepted even without "copper" in it. For example, "lightning_rod"
        // becomes "steel_lightning_rod".
        if (!path.contains("copper") && !path.contains("lightning_rod")) {
            return null;
        }
        // Each replace removes every occurrence, so a path carrying both prefixes is fully
        // stripped. For example, "waxed_oxidized_cut_copper_stairs" becomes "cut_copper_stairs".
        var base = path.replace("waxed_", "").replace("oxidized_", "")
                .replace("weathered_", "").replace("exposed_", "");
        // "lightning_rod" is rewritten before "copper". For example, "cut_copper_stairs" becomes
        // "cut_steel_stairs", and "exposed_copper_bulb" becomes "steel_bulb".
        var steel = base.replace("lightning_rod", "steel_lightning_rod").replace("copper", "steel");
        // A bare "copper" path turns into "steel". It is mapped to "steel_block" because that is
        // the path init() registers.
        return "steel".equals(steel) ? "steel_block" : steel;
    }

    /**
     * Returns the block from ModBlocks.register, so callers such as init() can keep it for later
     * entries.
     */
    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties, boolean chest, boolean statue) {
        var block = ModBlocks.register(path, factory, properties);
        ALL.add(block);
        BY_PATH.put(path, block);
        if (chest) {
            CHESTS.add(block);
        }
        if (statue) {
            STATUES.add(block);
        }
        return block;
    }

    /**
     * Hardness 3.0 and blast resistance 6.0. A block using these properties only drops when mined
     * with the correct tool.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(3.0F, 6.0F)
                .sound(SoundType.COPPER)
                .requiresCorrectToolForDrops();
    }

    /**
     * Copies every property of the cut_steel block, then turns off view blocking. Called before
     * cut is set, it would pass null to ofFullCopy.
     */
    private static BlockBehaviour.Properties cutCopy() {
        return BlockBehaviour.Properties.ofFullCopy(cut)
                .isViewBlocking((s, g, q, e) -> false);
    }

    /**
     * Unlike the other helpers, this one sets no sound and no correct-tool requirement. Pistons
     * pop the door rather than push it.
     */
    private static BlockBehaviour.Properties door() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(3.0F, 6.0F)
                .noOcclusion()
                .pushReaction(PushReaction.POPPED);
    }

    /**
     * Blocks::never makes mob spawning on the trapdoor always fail.
     */
    private static BlockBehaviour.Properties trapdoor() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(3.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .noOcclusion()
                .isValidSpawn((s, g, q, e) -> Blocks.never(s, g, q, e));
    }

    /**
     * A see-through block that never suffocates, never conducts redstone and never allows mob
     * spawns. The steel and bronze grates and SPACE_PLATFORM all use it.
     */
    private static BlockBehaviour.Properties grate() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(3.0F, 6.0F)
                .sound(SoundType.COPPER_GRATE)
                .noOcclusion()
                .requiresCorrectToolForDrops()
                .isValidSpawn((s, g, q, e) -> Blocks.never(s, g, q, e))
                .isRedstoneConductor(Blocks::never)
                .isSuffocating(Blocks::never);
    }

    /**
     * Light is 15 when the state's LIT value is true and 0 otherwise. The bulb classes inherit LIT
     * from CopperBulbBlock, so every state these properties are used with has it.
     */
    private static BlockBehaviour.Properties bulb() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .strength(3.0F, 6.0F)
                .sound(SoundType.COPPER_BULB)
                .requiresCorrectToolForDrops()
                .isRedstoneConductor(Blocks::never)
                .lightLevel(s -> s.getValue(CopperBulbBlock.LIT) ? 15 : 0);
    }

    /**
     * Hardness 5.0, higher than the 3.0 most helpers here use. Blast resistance stays 6.0.
     */
    private static BlockBehaviour.Properties bars() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .requiresCorrectToolForDrops()
                .strength(5.0F, 6.0F)
                .sound(SoundType.COPPER)
                .noOcclusion();
    }

    /**
     * forceSolidOn makes the chain count as solid even though its shape is thin.
     */
    private static BlockBehaviour.Properties chain() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .forceSolidOn()
                .requiresCorrectToolForDrops()
                .strength(5.0F, 6.0F)
                .sound(SoundType.CHAIN)
                .noOcclusion();
    }

    /**
     * The single strength value sets both hardness and blast resistance to 3.5. Light is a
     * constant 15, whatever the state.
     */
    private static BlockBehaviour.Properties lantern() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .forceSolidOn()
                .strength(3.5F)
                .sound(SoundType.LANTERN)
                .lightLevel(s -> 15)
                .noOcclusion()
                .pushReaction(PushReaction.POPPED);
    }

    /**
     * forceSolidOn makes the thin rod count as solid.
     */
    private static BlockBehaviour.Properties rod() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                .forceSolidOn()
                .requiresCorrectToolForDrops()
                .strength(3.0F, 6.0F)
                .sound(SoundType.COPPER)
                .noOcclusion();
    }

    /**
     * A null next gives an empty Optional, which tells the weathering code there is no later
     * stage. Otherwise it copies the matching property values from state onto next's default
     * state.
     */
    private static Optional<BlockState> nextOf(Block next, BlockState state) {
        return next == null ? Optional.empty() : Optional.of(next.withPropertiesOf(state));
    }

    /**
     * Uses the vanilla full-block weathering behavior, with the next stage taken from the
     * constructor instead of the copper chain.
     */
    public static final class SteelFull extends WeatheringCopperFullBlock {
        /**
         * The block this one would turn into next. Every construction in init() passes null.
         */
        private final Block next;

        public SteelFull(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        /**
         * With next null, the block gets no random ticks, so the inherited weathering step never
         * starts.
         */
        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelStairs extends WeatheringCopperStairBlock {
        private final Block next;

        public SteelStairs(WeatherState weatherState, BlockState baseState, Properties properties, Block next) {
            super(weatherState, baseState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelSlab extends WeatheringCopperSlabBlock {
        private final Block next;

        public SteelSlab(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelBulb extends WeatheringCopperBulbBlock {
        private final Block next;

        public SteelBulb(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelDoor extends WeatheringCopperDoorBlock {
        private final Block next;

        public SteelDoor(WeatherState weatherState, Properties properties, Block next) {
            // Uses the copper block set type, so the door opens and sounds like a copper door.
            super(BlockSetType.COPPER, weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelTrap extends WeatheringCopperTrapDoorBlock {
        private final Block next;

        public SteelTrap(WeatherState weatherState, Properties properties, Block next) {
            // Uses the copper block set type, like SteelDoor.
            super(BlockSetType.COPPER, weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelGrate extends WeatheringCopperGrateBlock {
        private final Block next;

        public SteelGrate(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelBars extends WeatheringCopperBarsBlock {
        private final Block next;

        public SteelBars(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelChain extends WeatheringCopperChainBlock {
        private final Block next;

        public SteelChain(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelLantern extends WeatheringLanternBlock {
        private final Block next;

        public SteelLantern(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelRod extends WeatheringLightningRodBlock {
        private final Block next;

        public SteelRod(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    public static final class SteelChest extends WeatheringCopperChestBlock {
        private final Block next;
        /**
         * Only reported through isWaxed(). wax() and waxOff() return null whatever this flag
         * holds.
         */
        private final boolean waxed;

        public SteelChest(WeatherState weatherState, Properties properties, Block next, boolean waxed) {
            // Both hinge sounds are chosen from weatherState. init() always passes UNAFFECTED.
            super(weatherState, CopperChestBlock.getHingeSound(weatherState, true),
                    CopperChestBlock.getHingeSound(weatherState, false), properties);
            this.next = next;
            this.waxed = waxed;
        }

        public boolean isWaxed() {
            return waxed;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }

    /**
     * Follows the same null-next pattern as the other nested classes.
     */
    public static final class SteelStatue extends WeatheringCopperGolemStatueBlock {
        private final Block next;

        public SteelStatue(WeatherState weatherState, Properties properties, Block next) {
            super(weatherState, properties);
            this.next = next;
        }

        @Override
        public Optional<BlockState> getNext(BlockState state) {
            return nextOf(next, state);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            return next != null;
        }
    }
}
