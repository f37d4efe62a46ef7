/*
 * Registers the frontier blocks and defines the block classes that give some of them their
 * behaviour. init() builds every block through block(), which makes a registry key, stamps it into
 * the properties and only then lets the factory construct the block. wood() and marker() are
 * shared property presets that callers may extend. Furniture turns to face the placer, Chandelier
 * and Post have fixed hit shapes, and MarkerPost has no collision.
 */
package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.Mineversity;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The frontier's blocks: saloon furniture, the quest board, the shackle post of the prison
 * mines, the kingpin's summon block and the marker posts that authored structures carry.
 */
public final class FrontierBlocks {
    /** These stay null until init() runs. */
    public static Block QUEST_BOARD, POKER_TABLE, CHANDELIER, SHACKLE_POST, ROULETTE_WHEEL, SLOT_MACHINE, KINGPIN_SUMMON;
    /**
     * The three marker posts all take their properties from marker().
     */
    public static Block BANDIT_POST, PRISONER_POST, NPC_POST;

    /**
     * The class holds only static registration state, so it is never instantiated.
     */
    private FrontierBlocks() {
    }

    /**
     * Must run before any field is read, because each field stays null until this assigns it.
     * FrontierMines checks SHACKLE_POST for null for that reason.
     */
    public static void init() {
        QUEST_BOARD = block("quest_board", Furniture::new, wood());
        // noOcclusion stops this block from culling the faces of its neighbours.
        POKER_TABLE = block("poker_table", Furniture::new, wood().noOcclusion());
        // Light level 15 in every state. noCollision lets entities pass through, while
        // Chandelier's shape still sets the outline.
        CHANDELIER = block("chandelier", Chandelier::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                .strength(1.0F).sound(SoundType.CHAIN).lightLevel(state -> 15).noCollision().noOcclusion());
        // Hardness 5 and blast resistance 6. requiresCorrectToolForDrops means it drops nothing
        // unless it is broken with the proper tool.
        SHACKLE_POST = block("shackle_post", Post::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                .strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion());
        ROULETTE_WHEEL = block("roulette_wheel", Furniture::new, wood().noOcclusion());
        SLOT_MACHINE = block("slot_machine", Furniture::new, BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
                .strength(2.0F).sound(SoundType.METAL).lightLevel(state -> 7).noOcclusion());
        // Hardness -1 makes it unbreakable in survival, and the huge resistance makes it
        // blast-proof. It has no loot and pistons cannot move it.
        KINGPIN_SUMMON = block("kingpin_summon_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                .strength(-1.0F, 3_600_000.0F).sound(SoundType.METAL).lightLevel(state -> 9).noLootTable()
                .pushReaction(PushReaction.IMMOVEABLE));
        BANDIT_POST = block("bandit_post", MarkerPost::new, marker());
        PRISONER_POST = block("prisoner_post", MarkerPost::new, marker());
        NPC_POST = block("npc_post", MarkerPost::new, marker());
    }

    /**
     * setId is applied before factory.apply, so the block is constructed with its key already in
     * the properties. The same key is then used for the registry entry.
     */
    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /**
     * Properties.of() returns a fresh object on each call, so one caller chaining noOcclusion does
     * not change the blocks built from another call.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Unbreakable, walk-through, lootless and immovable, the same as the summon block's protection
     * but without light.
     */
    private static BlockBehaviour.Properties marker() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(-1.0F, 3_600_000.0F).noCollision()
                .noOcclusion().noLootTable().pushReaction(PushReaction.IMMOVEABLE);
    }

    /** A piece of saloon furniture that faces the player who placed it. */
    public static final class Furniture extends HorizontalDirectionalBlock {
        public Furniture(BlockBehaviour.Properties properties) {
            super(properties);
            // The default faces north; placement overrides it through getStateForPlacement.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING has to be declared here, otherwise the setValue calls in this class would
            // fail for a property the block does not have.
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The front is turned toward the placer. For example, a player looking north gets a
            // block with FACING south.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }
    }

    /** A chandelier hanging from the ceiling. */
    public static final class Chandelier extends Block {
        /**
         * The box is in 1/16-block units: 12 wide on x and z, spanning y 4 to 16, so it hangs from
         * the top of the cell.
         */
        private static final VoxelShape SHAPE = Block.box(2.0, 4.0, 2.0, 14.0, 16.0, 14.0);

        public Chandelier(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /** An iron post that prisoners are shackled to (see FrontierMines). */
    public static final class Post extends Block {
        /**
         * A 6-by-6 column centred in the cell and running its full height.
         */
        private static final VoxelShape SHAPE = Block.box(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);

        public Post(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }
    }

    /**
     * A spawn marker built into frontier structures (bandit, prisoner and npc slots). It has no
     * collision; survival players do not see it (FrontierMarkerRenderMixin).
     */
    public static final class MarkerPost extends Block {
        public MarkerPost(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // An empty collision shape in every state, so entities walk through the marker.
            return Shapes.empty();
        }
    }
}
