/*
 * Registers the Nimbrel citadel's socket, storm wall, gale plate and storm capacitor blocks, plus
 * the socket's block entity type, and defines how those blocks behave. init must run before the
 * public block fields or SOCKET_BE are read, and before any Socket is built, because the block
 * entity passes SOCKET_BE to its parent. When a sigil is used on an empty socket, it is checked
 * against every socket in a box around it, stored in that socket's block entity by item path, and
 * marks the socket FILLED; the player is then told how many sockets are filled. Gale plates lose
 * collision in the CLOUD phase, and placing a capacitor hands its position to NimbrelPlay.quiet.
 */
package dev.anthony.mineversity.nimbrel;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blocks of the Nimbrel sky citadel: the vael sigil sockets, the storm wall, the gale plates and the storm capacitor. */
public final class NimbrelBlocks {
    /** Items in this tag can be seated in a socket. */
    public static final TagKey<Item> SIGILS = TagKey.create(Registries.ITEM, Mineversity.id("gale_sigils"));
    /** Blocks that carry a glider upward: the same tag the Nimbrel mobs ride on. */
    public static final TagKey<Block> LIFT = NimbrelMobs.LIFT;
    /**
     * The gale plate's state property, stored under the names solid, fading and cloud.
     */
    public static final EnumProperty<Phase> PHASE = EnumProperty.create("phase", Phase.class);

    /** These stay null until init() runs. */
    public static Block SOCKET, WALL, PLATE, CAPACITOR;
    /**
     * Registered in init with SOCKET as its only valid block.
     */
    public static BlockEntityType<Socket> SOCKET_BE;

    private NimbrelBlocks() {
    }

    /**
     * Order matters: the four blocks are registered first, then the block entity type that refers
     * to SOCKET.
     */
    public static void init() {
        // A filled socket gives light level 7 and an empty one gives none.
        SOCKET = block("sigil_socket_vael", SocketBlock::new, locked(MapColor.COLOR_LIGHT_BLUE)
                .lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 7 : 0).noOcclusion());
        // The storm wall is locked like the socket and always gives light level 4.
        WALL = block("storm_wall", Block::new, locked(MapColor.COLOR_GRAY).lightLevel(state -> 4).noOcclusion());
        PLATE = block("gale_plate", PlateBlock::new, locked(MapColor.SNOW).noOcclusion());
        // Unlike the locked blocks, the capacitor can be broken (hardness 3, resistance 6) and
        // drops only with the correct tool.
        CAPACITOR = block("storm_capacitor", CapacitorBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN)
                .strength(3.0F, 6.0F).sound(SoundType.COPPER).lightLevel(state -> 10).requiresCorrectToolForDrops());
        // SOCKET must be assigned here, because Set.of throws on a null element.
        SOCKET_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Mineversity.id("sigil_socket_vael"),
                new BlockEntityType<>(Socket::new, Set.of(SOCKET)));
    }

    /** Plays one of the mod's sound events at the position; nothing when the id is not registered. */
    public static void play(ServerLevel level, BlockPos pos, String soundId) {
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(soundId));
        if (event != null) {
            // A null player in playSound sends the sound to every nearby player, at volume 0.9 and
            // normal pitch.
            level.playSound(null, pos, event, SoundSource.BLOCKS, 0.9F, 1.0F);
        }
    }

    /** The storm wall parting at a position: a gust of cloud and its sound. */
    public static void part(ServerLevel level, BlockPos pos) {
        // Six cloud particles at the block's centre, spread 0.4 on each axis, with speed 0.05.
        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                6, 0.4, 0.4, 0.4, 0.05);
        play(level, pos, "event.nimbrel.storm_wall_part");
    }

    /**
     * The key is set on the properties before the factory builds the block, and the same key is
     * used to register it.
     */
    private static Block block(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** Unbreakable, unmovable and without drops, like the other arenas' locked blocks. */
    private static BlockBehaviour.Properties locked(MapColor color) {
        // Hardness -1 makes the block unbreakable, and resistance 3,600,000 stops explosions from
        // destroying it.
        return BlockBehaviour.Properties.of().mapColor(color).strength(-1.0F, 3_600_000.0F)
                .noLootTable().pushReaction(PushReaction.IMMOVEABLE);
    }

    /** A gale plate's phase: solid, fading (still solid, about to go) or cloud (fallen through). */
    public enum Phase implements StringRepresentable {
        SOLID("solid"), FADING("fading"), CLOUD("cloud");

        private final String name;

        Phase(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** A platform of the queen's arena that comes and goes with its phase. */
    public static final class PlateBlock extends Block {
        public PlateBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A plate starts SOLID.
            registerDefaultState(stateDefinition.any().setValue(PHASE, Phase.SOLID));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(PHASE);
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Only CLOUD removes collision; a FADING plate can still be stood on.
            return state.getValue(PHASE) == Phase.CLOUD ? Shapes.empty() : Shapes.block();
        }
    }

    /** A wall socket that takes one vael sigil; each sigil may sit in only one socket nearby. */
    public static final class SocketBlock extends HorizontalDirectionalBlock implements EntityBlock {
        public SocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A socket starts facing north and empty.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LoamBlocks.FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The socket faces back toward the player who places it.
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
            // On the client, or for a non-server player, the use returns SUCCESS and changes
            // nothing; all the work happens on the server.
            if (level.isClientSide() || !(player instanceof ServerPlayer bearer) || !(level instanceof ServerLevel server)) {
                return InteractionResult.SUCCESS;
            }
            // A socket that is already filled, or an item outside SIGILS, is refused with CONSUME
            // and nothing changes.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return InteractionResult.CONSUME;
            }
            Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Sigils are compared by the path of their item id only; an item with no key gives an
            // empty path.
            String seat = itemId == null ? "" : itemId.getPath();
            // The box scanned below covers 49 × 17 × 49 = 40,817 positions on every use. This
            // socket is not yet filled, so seated counts only the other filled sockets.
            int seated = 0;
            // The arena counts sockets 24 blocks across and 8 up and down; the same box is used here.
            for (BlockPos at : BlockPos.betweenClosed(pos.offset(-24, -8, -24), pos.offset(24, 8, 24))) {
                if (!server.getBlockState(at).is(SOCKET)) continue;
                // The same sigil already sitting in any other socket in the box blocks this one,
                // and the use returns CONSUME.
                if (!at.equals(pos) && server.getBlockEntity(at) instanceof Socket other && seat.equals(other.sigil)) {
                    return InteractionResult.CONSUME;
                }
                if (server.getBlockState(at).getValue(LoamBlocks.FILLED)) seated++;
            }
            // The sigil is recorded before the state changes, and setChanged marks the block
            // entity for saving.
            if (server.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = seat;
                socket.setChanged();
            }
            // Setting FILLED turns the socket's light on; UPDATE_ALL notifies neighbours and
            // clients.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8F, 1.1F);
            play(server, pos, "event.nimbrel.socket_fill");
            // seated + 1 includes this socket: with two other sockets filled, the player is told
            // 3.
            LoamPlay.tell(bearer, "mineversity.nimbrel.gate.need_sigils", seated + 1);
            return InteractionResult.SUCCESS;
        }
    }

    /** Remembers which sigil is seated here. */
    public static final class Socket extends BlockEntity {
        /**
         * An empty string means no sigil is seated.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            // Reads SOCKET_BE, so a Socket can only be built after init.
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Saved under "Sigil"; loading falls back to an empty string when the key is absent.
            output.putString("Sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            sigil = input.getStringOr("Sigil", "");
        }
    }

    /** A storm capacitor draws the lightning off: once placed, the storm spares players within 96 blocks of it. */
    public static final class CapacitorBlock extends Block {
        public CapacitorBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            // Runs only on the server, and on every placement of the capacitor.
            if (level instanceof ServerLevel server) NimbrelPlay.quiet(server, pos);
        }
    }

    /** The null bloom of the Nimbrel sky: a small glowing flower that stands on any solid top. */
    public static final class Bloom extends BushBlock {
        /**
         * A box 12 pixels wide and 14 tall, inset 2 pixels on each side.
         */
        private static final VoxelShape SHAPE = Block.box(2.0, 0.0, 2.0, 14.0, 14.0, 14.0);

        public Bloom(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // Any block whose top face is sturdy can hold the bloom, in place of BushBlock's own
            // ground check.
            return state.isFaceSturdy(level, pos, Direction.UP);
        }
    }
}
