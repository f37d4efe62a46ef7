/*
 * Registers the derelict station's blocks and defines the block classes whose use drives station
 * play. init() builds each public field in turn through register(), which keys the properties
 * before the factory makes the block, and then hands on to ShipBlocks.init(). The metal, glass and
 * sealed helpers give shared property presets, and each call returns a fresh builder that callers
 * may extend. On the server, readers pass their use to StationPlay, and sockets record inserted
 * cells in StationSites under the station's start chunk. openDoors scans a cube around a position
 * and opens the iron and blast doors in it.
 */
package dev.anthony.mineversity.station;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.ModItems;
import dev.anthony.mineversity.loam.LoamBlocks;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.TrialSpawnerBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Blocks of the derelict space stations: plating, doors and keycard readers, hazards, the
 * power sockets that take cells, and the machines. init() also registers the ship's blocks.
 */
public final class StationBlocks {
    /** These stay null until init() runs. */
    public static Block PLATING, CRACKED_PLATING, SCORCHED_PLATING, PLATING_STAIRS, PLATING_SLAB, PLATING_WALL,
            PANEL, PANEL_LIGHT, MEMBRANE;
    public static Block SEALED_AIRLOCK, BLAST_DOOR, READER_BLUE, READER_RED, READER_GOLD, LASER;
    public static Block VENT_GRATE, RADIATION_VENT, POWER_SOCKET, STATION_REACTOR_CORE, CRYO_POD, SPECIMEN_TANK,
            HOLO_TABLE, XENO_GROWTH, XENO_VEIN, ALIEN_SEED, PIPE;
    public static Block TRANSPONDER_CACHE, STATION_SPAWNER, TURRET_MOUNT, COMMS_DISH, OVERSEER_HUB, GRAVITY_CORE;

    private StationBlocks() {
    }

    /**
     * Ids are registered without first checking whether they already exist, so this is meant to
     * run once. Later entries read earlier fields: the stairs need PLATING to be assigned already.
     */
    public static void init() {
        PLATING = register("station_plating", Block::new, metal());
        CRACKED_PLATING = register("cracked_station_plating", Block::new, metal());
        SCORCHED_PLATING = register("scorched_station_plating", Block::new, metal());
        // The stairs take their base state from PLATING, assigned above.
        PLATING_STAIRS = register("station_plating_stairs", p -> new StairBlock(PLATING.defaultBlockState(), p), metal().noOcclusion());
        PLATING_SLAB = register("station_plating_slab", SlabBlock::new, metal().noOcclusion());
        PLATING_WALL = register("station_plating_wall", WallBlock::new, metal().noOcclusion());
        PANEL = register("station_panel", Block::new, metal());
        // lightLevel takes a function of the block state. A constant 15 makes the panel glow at
        // full brightness whatever its state.
        PANEL_LIGHT = register("station_panel_light", Block::new, metal().lightLevel(state -> 15));
        MEMBRANE = register("station_membrane", TransparentBlock::new, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(0.6F).sound(SoundType.SLIME_BLOCK).noOcclusion());

        SEALED_AIRLOCK = register("sealed_airlock", AirlockBlock::new, sealed(MapColor.METAL));
        BLAST_DOOR = register("blast_door", BlastDoorBlock::new, sealed(MapColor.METAL).noOcclusion());
        READER_BLUE = register("keycard_reader_blue", p -> new ReaderBlock("blue", p), sealed(MapColor.COLOR_BLUE));
        READER_RED = register("keycard_reader_red", p -> new ReaderBlock("red", p), sealed(MapColor.COLOR_RED));
        READER_GOLD = register("keycard_reader_gold", p -> new ReaderBlock("gold", p), sealed(MapColor.GOLD));
        LASER = register("station_laser", LaserBlock::new, sealed(MapColor.COLOR_RED).lightLevel(state -> 7));

        VENT_GRATE = register("vent_grate", Block::new, metal().noOcclusion());
        RADIATION_VENT = register("radiation_vent", Block::new, metal().lightLevel(state -> 6));
        // The light level reads LoamBlocks.FILLED, a property that SocketBlock adds to its states.
        // A socket holding a cell glows at 10, an empty one at 2.
        POWER_SOCKET = register("power_socket", SocketBlock::new, sealed(MapColor.COLOR_YELLOW)
                .lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 10 : 2));
        STATION_REACTOR_CORE = register("station_reactor_core", Block::new, metal().lightLevel(state -> 15));
        CRYO_POD = register("cryo_pod", Block::new, metal().noOcclusion().lightLevel(state -> 5));
        SPECIMEN_TANK = register("specimen_tank", Block::new, glass().lightLevel(state -> 5));
        HOLO_TABLE = register("holo_table", Block::new, metal().noOcclusion().lightLevel(state -> 9));
        XENO_GROWTH = register("xeno_growth", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                .strength(0.5F).sound(SoundType.SLIME_BLOCK).lightLevel(state -> 4));
        XENO_VEIN = register("xeno_vein", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                .strength(0.2F).sound(SoundType.SLIME_BLOCK).noCollision().noOcclusion().pushReaction(PushReaction.POPPED));
        ALIEN_SEED = register("alien_seed", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GREEN)
                .instabreak().sound(SoundType.GRASS).noCollision().noOcclusion().lightLevel(state -> 6).pushReaction(PushReaction.POPPED));
        PIPE = register("station_pipe", RotatedPillarBlock::new, metal().noOcclusion());

        // The cache and the spawner use the vanilla vault and trial spawner block entities
        // (SteelBlockEntityMixin lets those types accept them).
        TRANSPONDER_CACHE = register("transponder_cache", VaultBlock::new, sealed(MapColor.METAL).noOcclusion().lightLevel(state -> 6));
        STATION_SPAWNER = register("station_spawner", TrialSpawnerBlock::new, sealed(MapColor.METAL).noOcclusion().lightLevel(state -> 4));
        TURRET_MOUNT = register("turret_mount", Block::new, sealed(MapColor.METAL));
        COMMS_DISH = register("comms_dish", Block::new, metal().noOcclusion());
        // The light level reads the hub's own EYE property: 12 when the eye is set, 4 otherwise.
        OVERSEER_HUB = register("overseer_hub", OverseerHubBlock::new, sealed(MapColor.COLOR_RED)
                .lightLevel(state -> state.getValue(OverseerHubBlock.EYE) ? 12 : 4));
        GRAVITY_CORE = register("gravity_core", Block::new, sealed(MapColor.COLOR_PURPLE).lightLevel(state -> 12));

        // The ship's blocks are registered as part of the same call, after every station block
        // above.
        ShipBlocks.init();
    }

    /** Registers a block under the mod namespace, its id set on the properties first. */
    public static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        // setId stores the key on the properties before the factory runs, so the block is built
        // from properties that already carry its registry id.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /**
     * Opens the iron and blast doors within the radius of a used reader. A reader that does not
     * work opens nothing.
     */
    public static void openDoors(ServerLevel level, BlockPos pos, int radius, boolean works) {
        if (!works) return;
        // betweenClosed walks a cube with sides of 2·radius+1. A radius of 2 visits 5×5×5 = 125
        // positions. It reuses one mutable position, so each position that is kept or written is
        // copied with immutable() below.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            BlockState state = level.getBlockState(at);
            // Only closed iron doors are opened. Passing null as the entity opens the door without
            // an acting player.
            if (state.is(Blocks.IRON_DOOR) && state.getBlock() instanceof DoorBlock door && !door.isOpen(state)) {
                door.setOpen(null, level, state, at.immutable(), true);
            } else if (BLAST_DOOR != null && state.is(BLAST_DOOR) && !state.getValue(BlastDoorBlock.OPEN)) {
                level.setBlock(at.immutable(), state.setValue(BlastDoorBlock.OPEN, true), Block.UPDATE_ALL);
            }
        }
        // The sound plays at the reader whenever it works, even when no door was found in range.
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0F, 0.8F);
    }

    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(5.0F, 9.0F)
                .sound(SoundType.METAL).requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties glass() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(2.0F)
                .sound(SoundType.GLASS).noOcclusion();
    }

    /** Station fixtures cannot be mined, blown up or pushed. */
    private static BlockBehaviour.Properties sealed(MapColor color) {
        // A hardness of -1 makes the block unbreakable by mining. The very high resistance keeps
        // explosions from destroying it, noLootTable means it drops nothing, and IMMOVEABLE stops
        // pistons from moving it.
        return BlockBehaviour.Properties.of().mapColor(color).strength(-1.0F, 3_600_000.0F)
                .sound(SoundType.METAL).noLootTable().pushReaction(PushReaction.IMMOVEABLE);
    }

    /** A blast door: solid while shut, passable while open. Readers, power and the breacher open it. */
    public static final class BlastDoorBlock extends Block {
        /**
         * This reuses the vanilla OPEN property, so the state is saved and shown like a door's
         * open flag.
         */
        public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

        public BlastDoorBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(OPEN, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(OPEN);
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Only the collision shape changes with the state. getShape is not overridden, so the
            // outline stays a full block even while the door is open.
            return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
        }
    }

    /** A keycard reader of one colour; the matching keycard opens the doors around it. */
    public static final class ReaderBlock extends HorizontalDirectionalBlock {
        private final String colour;

        public ReaderBlock(String colour, BlockBehaviour.Properties properties) {
            super(properties);
            this.colour = colour;
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Setting the facing opposite to the placer's horizontal direction makes the reader
            // face back toward the player who placed it.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
            // The card is found by an id built from the colour, so a "blue" reader needs the item
            // "keycard_blue". If that item is missing or not held, TRY_WITH_EMPTY_HAND passes on
            // to the empty-hand interaction instead.
            Item card = ModItems.BY_ID.get("keycard_" + colour);
            if (card == null || !stack.is(card)) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // On the client nothing happens beyond returning SUCCESS. StationPlay decides what the
            // reader does, and that can include calling openDoors.
            if (level instanceof ServerLevel server && player instanceof ServerPlayer user) {
                StationPlay.readerUsed(server, user, pos, colour);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** A wall laser; StationPlay fires its beam along FACING. */
    public static final class LaserBlock extends Block {
        public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

        public LaserBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The clicked face is used, so unlike the reader a laser can face up or down as well
            // as sideways.
            return defaultBlockState().setValue(FACING, context.getClickedFace());
        }
    }

    /** The bridge hub the overseer rises from; the one with its eye set is preferred. */
    public static final class OverseerHubBlock extends Block {
        public static final BooleanProperty EYE = BooleanProperty.create("eye");

        public OverseerHubBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(EYE, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(EYE);
        }
    }

    /** A power socket: a power cell used on it is inserted into the station (at most three count). */
    public static final class SocketBlock extends Block {
        public SocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(LoamBlocks.FILLED);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
            Item cell = ModItems.BY_ID.get("power_cell");
            // A socket that is already filled refuses a second cell, so each socket counts at most
            // once.
            if (cell == null || !stack.is(cell) || state.getValue(LoamBlocks.FILLED)) return InteractionResult.TRY_WITH_EMPTY_HAND;
            // The client only reports success. The insert and every state change happen on the
            // server.
            if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            StructureStart start = StationWorld.stationAt(server, pos);
            // A socket outside any station structure rejects the cell, and the player keeps it.
            if (start == null) return InteractionResult.FAIL;
            StationSites sites = StationSites.get(server);
            // ensure runs before insertCell, so the site record for this station exists before its
            // count changes.
            sites.ensure(server, start);
            // Cells are counted per station, keyed by the packed chunk position of the structure
            // start, so sockets anywhere in one station share a single count. The returned total
            // feeds the "Power cells" message.
            int cells = sites.insertCell(start.getChunkPos().pack());
            // The socket is marked filled only after the cell is recorded. If the update fails to
            // apply, the socket stays empty while the count has already risen.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            // Players in creative build mode keep the cell. Everyone else loses one from the
            // stack.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8F, 0.9F);
            // Passing true shows the message above the hotbar instead of in chat.
            if (player instanceof ServerPlayer user) user.sendSystemMessage(Component.literal("Power cells: " + cells + " / 3"), true);
            return InteractionResult.SUCCESS;
        }
    }

    /** The sealed airlock lets through only players who have beaten the dragon and the wither. */
    public static final class AirlockBlock extends Block {
        public AirlockBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // On the client the use only reports success. The boss check and the move are made on
            // the server.
            if (!(player instanceof ServerPlayer user) || !(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            if (!StationPlay.bossesBeaten(user)) {
                user.sendSystemMessage(Component.literal("The airlock stays sealed."), true);
                return InteractionResult.FAIL;
            }
            // Steps the player through to the far side of the airlock.
            BlockPos through = pos.relative(hit.getDirection().getOpposite());
            // hit.getDirection() is the face that was clicked, so its opposite points through the
            // block. A player clicking the north face is moved one block south of the airlock.
            // Adding 0.5 centres them on X and Z, Y stays at the block's level, and the empty set
            // makes the coordinates absolute while their yaw and pitch are kept.
            user.teleportTo(server, through.getX() + 0.5, through.getY(), through.getZ() + 0.5, java.util.Set.of(),
                    user.getYRot(), user.getXRot(), true);
            level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0F, 0.6F);
            return InteractionResult.SUCCESS;
        }
    }
}
