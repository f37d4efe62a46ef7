/*
 * Registers seven Last Light arena blocks and one block entity type, and holds the tags and block
 * state properties they use. init() must run before any of the static block fields are used, since
 * they stay null until then. The socket and the pedestal react to items. The socket scans nearby
 * sockets to refuse a sigil that is already seated, records the sigil in its Socket block entity,
 * marks itself filled and tells the player how many sockets are filled. The pedestal passes a
 * starlight shard to LastLightArena.restore and takes the shard only when that call succeeds. The
 * anchor switches on and off by hand, with a sound for each change.
 */
package dev.anthony.mineversity.lastlight;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/** Blocks and the socket block entity of the Last Light arena. */
public final class LastLightBlocks {
    /**
     * Items in this tag are the only items a socket accepts; it is checked with stack.is before
     * any other socket logic runs.
     */
    public static final TagKey<Item> SIGILS = TagKey.create(Registries.ITEM, Mineversity.id("umbrine_sigils"));
    public static final TagKey<Block> BARRIERS = TagKey.create(Registries.BLOCK, Mineversity.id("last_light/arena_barriers"));
    public static final TagKey<Block> RINGS = TagKey.create(Registries.BLOCK, Mineversity.id("last_light/collapse_rings"));
    public static final TagKey<Block> TILES = TagKey.create(Registries.BLOCK, Mineversity.id("last_light/gallery_tiles"));
    public static final TagKey<Block> SHADE = TagKey.create(Registries.BLOCK, Mineversity.id("last_light/sunfall_shade"));
    /**
     * Ring numbers run from 1 to 3 inclusive, and plates start at 1; any other value passed to
     * setValue is rejected by the property.
     */
    public static final IntegerProperty RING = IntegerProperty.create("ring", 1, 3);
    /**
     * Stored in the gallery tile state; its string values come from Phase.getSerializedName.
     */
    public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);
    /** Whether a gravity anchor is switched on. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty PYLON = BooleanProperty.create("pylon");

    /**
     * All null until init() runs, and each is assigned once there.
     */
    public static Block SOCKET, SEAL, VEIL, PLATE, TILE, PEDESTAL, ANCHOR;
    /**
     * Socket's constructor reads this field, so a socket block entity must not be created before
     * init() has assigned it.
     */
    public static BlockEntityType<Socket> SOCKET_BE;

    private LastLightBlocks() {
    }

    /**
     * Order matters here: SOCKET must exist before the block entity type is built, because the
     * type's valid block set holds that instance.
     */
    public static void init() {
        // Light is chosen per state, so a socket glows at level 7 once filled and gives no light
        // while empty.
        SOCKET = block("sigil_socket_umbrine", SocketBlock::new, locked(MapColor.COLOR_BLACK)
                .lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 7 : 0).noOcclusion());
        SEAL = block("halo_seal", PlainBlock::new, locked(MapColor.COLOR_BLACK).lightLevel(state -> 6).noOcclusion());
        VEIL = block("throne_veil", PlainBlock::new, locked(MapColor.COLOR_BLACK).lightLevel(state -> 3).noOcclusion());
        PLATE = block("collapse_plate", PlateBlock::new, locked(MapColor.COLOR_BLACK).lightLevel(state -> 2).noOcclusion());
        TILE = block("gallery_tile", TileBlock::new, locked(MapColor.COLOR_BLACK).noOcclusion());
        PEDESTAL = block("starlight_pedestal", PedestalBlock::new, locked(MapColor.GOLD).noOcclusion());
        // The anchor is the only block here not made through locked(). It can be mined, needs the
        // right tool to drop, and so can reach playerWillDestroy.
        ANCHOR = block("gravity_anchor", AnchorBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
                .strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops());

        // The type shares its id with the socket block, and SocketBlock.newBlockEntity is the only
        // place that builds it.
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("sigil_socket_umbrine"),
                new BlockEntityType<>(Socket::new, Set.of(SOCKET)));

        // Each block is keyed by the same path string it was registered under.
        PlanetBlocks.BY_ID.put("sigil_socket_umbrine", SOCKET);
        PlanetBlocks.BY_ID.put("halo_seal", SEAL);
        PlanetBlocks.BY_ID.put("throne_veil", VEIL);
        PlanetBlocks.BY_ID.put("collapse_plate", PLATE);
        PlanetBlocks.BY_ID.put("gallery_tile", TILE);
        PlanetBlocks.BY_ID.put("starlight_pedestal", PEDESTAL);
        PlanetBlocks.BY_ID.put("gravity_anchor", ANCHOR);
        // All seven blocks go into the cutout set, which matches their noOcclusion settings.
        PlanetBlocks.CUTOUT.add(SOCKET);
        PlanetBlocks.CUTOUT.add(SEAL);
        PlanetBlocks.CUTOUT.add(VEIL);
        PlanetBlocks.CUTOUT.add(PLATE);
        PlanetBlocks.CUTOUT.add(TILE);
        PlanetBlocks.CUTOUT.add(PEDESTAL);
        PlanetBlocks.CUTOUT.add(ANCHOR);
    }

    /**
     * Plays one of the mod's sound events at the given position; does nothing
     * when the id is not registered.
     */
    public static void play(ServerLevel level, BlockPos pos, String soundId) {
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(soundId));
        if (event != null) {
            // With a null player the sound goes to every nearby listener, including whoever caused
            // it, at volume 0.9 and normal pitch.
            level.playSound(null, pos, event, SoundSource.BLOCKS, 0.9F, 1.0F);
        }
    }

    /**
     * Only valid after init(), since TILE is null before then.
     */
    public static BlockState solidTile() {
        return TILE.defaultBlockState().setValue(PHASE, Phase.SOLID);
    }

    /**
     * The key is set on the properties before the factory builds the block, because the block
     * reads its id from its properties as it is constructed.
     */
    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /**
     * A negative hardness makes these blocks unbreakable in survival, and the huge resistance
     * stops explosions. They drop nothing, and pistons cannot move them.
     */
    private static BlockBehaviour.Properties locked(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(-1.0F, 3_600_000.0F)
                .noLootTable().pushReaction(PushReaction.IMMOVEABLE);
    }

    public enum Phase implements StringRepresentable {
        /**
         * These lowercase names are the values written for the phase property in block states.
         */
        SOLID("solid"), FADING("fading");

        private final String name;

        Phase(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        @Override
        public String toString() {
            // The names are already lowercase, so this gives the same text as getSerializedName.
            return name.toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** A wall socket that takes one Umbrine sigil. */
    public static final class SocketBlock extends HorizontalDirectionalBlock implements EntityBlock {
        public SocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A new socket faces north and starts empty until placement or use changes it.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LoamBlocks.FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The socket faces the placing player: someone looking north places a socket that
            // faces south.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Socket(pos, state);
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Client calls, and users that are not server players, report success without changing
            // anything. Only the server path below edits state.
            if (level.isClientSide() || !(player instanceof ServerPlayer bearer) || !(level instanceof ServerLevel server)) {
                return InteractionResult.SUCCESS;
            }
            // CONSUME ends the interaction with no effect, so the item is not passed on to other
            // handlers.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return InteractionResult.CONSUME; // filled sockets and non-sigil items are refused
            }
            net.minecraft.resources.Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Only the path of the item id is kept, so sigils with the same path in different
            // namespaces count as the same sigil. An item with no key records the empty string.
            String seat = itemId == null ? "" : itemId.getPath();
            // a sigil already seated in another nearby socket is refused
            java.util.List<BlockPos> all = sockets(server, pos);
            // The socket being used is skipped, though it cannot hold a sigil here because filled
            // sockets were already refused.
            for (BlockPos other : all) {
                if (other.equals(pos)) {
                    continue;
                }
                if (server.getBlockEntity(other) instanceof Socket keyed && seat.equals(keyed.sigil)) {
                    return InteractionResult.CONSUME;
                }
            }
            // If the block entity is absent, the socket is still marked filled but no sigil name
            // is stored.
            if (server.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = seat;
                socket.setChanged();
            }
            // UPDATE_ALL notifies neighbors and clients, and the new state raises the light to 7.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            // A vanilla vault insert sound plays every time. The mod's fill sound plays only if
            // its id is registered.
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8F, 1.1F);
            play(server, pos, "event.last_light.socket_fill");
            // The list was built before the setBlock call, but states are read now, so this socket
            // counts: two sockets filled before plus this one gives 3.
            int seated = 0;
            for (BlockPos other : all) {
                if (server.getBlockState(other).getValue(LoamBlocks.FILLED)) {
                    seated++;
                }
            }
            // The player is told the filled count, and the sigil stays in the hand, since the
            // stack is never shrunk here.
            LoamPlay.tell(bearer, "mineversity.last_light.gate.need_sigils", seated);
            return InteractionResult.SUCCESS;
        }

        private static java.util.List<BlockPos> sockets(ServerLevel server, BlockPos around) {
            java.util.List<BlockPos> found = new java.util.ArrayList<>();
            // The box is inclusive and spans 49 by 17 by 49 blocks around the socket, so each use
            // checks 40,817 positions. The scanned position object is reused by the iterator, so
            // immutable() is needed before it is stored.
            for (BlockPos at : BlockPos.betweenClosed(around.offset(-24, -8, -24), around.offset(24, 8, 24))) {
                if (server.getBlockState(at).is(SOCKET)) {
                    found.add(at.immutable());
                }
            }
            // Sorting by X is stable, so sockets with equal X keep their scan order.
            found.sort(java.util.Comparator.comparingInt(BlockPos::getX));
            return found;
        }
    }

    /** Remembers which sigil this socket holds. */
    public static final class Socket extends BlockEntity {
        /**
         * The empty string means no sigil is held; it is compared against the path stored by
         * SocketBlock.useItemOn.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Saved under the key "sigil" so the seated sigil survives chunk unloads.
            output.putString("sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A missing key loads as empty, which counts as holding no sigil.
            sigil = input.getStringOr("sigil", "");
        }
    }

    /** A pedestal where one starlight shard triggers the arena restoration. */
    public static final class PedestalBlock extends HorizontalDirectionalBlock {
        public PedestalBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A new pedestal faces north and starts empty, and a filled pedestal refuses every
            // later shard.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LoamBlocks.FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Faces the placing player, the same way as the socket.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                InteractionHand hand, BlockHitResult hit) {
            // Work happens only on the server and only for server players; other calls succeed
            // with no change.
            if (level.isClientSide() || !(player instanceof ServerPlayer) || !(level instanceof ServerLevel server)) {
                return InteractionResult.SUCCESS;
            }
            net.minecraft.resources.Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // A shard is matched by id path alone, so any namespace's starlight_shard is accepted.
            if (state.getValue(LoamBlocks.FILLED) || id == null || !"starlight_shard".equals(id.getPath())) {
                return InteractionResult.CONSUME;
            }
            // When restore returns false, nothing is taken and the pedestal stays empty, so the
            // player can try again.
            if (!LastLightArena.restore(server, pos)) {
                return InteractionResult.CONSUME;
            }
            // Creative players keep their shard.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // The pedestal is marked filled only after a successful restore, which blocks a second
            // restore through this pedestal.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            play(server, pos, "event.last_light.tile_restore");
            return InteractionResult.SUCCESS;
        }
    }

    /** The gravity anchor; players switch it on and off by hand. */
    public static final class AnchorBlock extends Block {
        public AnchorBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A new anchor starts switched on, so placing one plays the place sound through
            // onPlace.
            registerDefaultState(stateDefinition.any().setValue(ACTIVE, true).setValue(PYLON, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(ACTIVE, PYLON);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            return defaultBlockState();
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
            // The check on the old state skips replacements where the old block was already an
            // anchor, such as a toggle; useWithoutItem plays its own sound for toggles.
            if (!level.isClientSide() && !old.is(this) && state.getValue(ACTIVE) && level instanceof ServerLevel server) {
                play(server, pos, "event.last_light.gravity_anchor_place");
            }
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
            // The disable sound plays only when an anchor that is switched on is broken by a
            // player.
            if (!level.isClientSide() && state.getValue(ACTIVE) && level instanceof ServerLevel server) {
                play(server, pos, "event.last_light.gravity_anchor_disable");
            }
            return super.playerWillDestroy(level, pos, state, player);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (level.isClientSide() || !(level instanceof ServerLevel server)) {
                return InteractionResult.SUCCESS;
            }
            // Each use flips the state, and the sound played matches the new state: switching on
            // plays the place sound, switching off the disable sound.
            boolean nextActive = !state.getValue(ACTIVE);
            level.setBlock(pos, state.setValue(ACTIVE, nextActive), Block.UPDATE_ALL);
            play(server, pos, nextActive ? "event.last_light.gravity_anchor_place"
                    : "event.last_light.gravity_anchor_disable");
            return InteractionResult.SUCCESS;
        }
    }

    /** A collapse plate carrying its ring number. */
    public static final class PlateBlock extends Block {
        public PlateBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // Every plate starts in ring 1; other ring values must be set explicitly through RING.
            registerDefaultState(stateDefinition.any().setValue(RING, 1));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(RING);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }
    }

    /** A gallery tile that is either solid or fading. */
    public static final class TileBlock extends Block {
        public TileBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // Tiles start solid; solidTile() builds the same state.
            registerDefaultState(stateDefinition.any().setValue(PHASE, Phase.SOLID));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(PHASE);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }
    }

    /** A static block with no behavior of its own. */
    public static final class PlainBlock extends Block {
        /**
         * Only the shared locked() properties and the model render shape apply to seals and veils.
         */
        public PlainBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }
    }
}
