/*
 * Registers four blocks and a socket block entity type, and defines how those blocks behave.
 * init() must run before anything else here is used, because the Block fields start out null and
 * the Socket constructor reads SOCKET_BE. A socket accepts one item from the SIGILS tag and saves
 * that item's registry path in its Socket entity. It refuses the item if another socket in a box
 * around it already holds that path, then reports how many sockets in the box are filled. Rime
 * derives a spike segment's shape from its neighbours along the spike, and the seal and queen egg
 * react when they are removed.
 */
package dev.anthony.mineversity.chitterdeep;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetBlocks;
import dev.anthony.mineversity.loam.LoamBlocks;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public final class ChitterdeepBlocks {
    /**
     * Growth stage of the queen egg, from 0 to 2; init turns it into light levels 6, 9 and 12.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);
    public static final BooleanProperty CRACKED = BooleanProperty.create("cracked");
    /**
     * Reuses the vanilla vertical-direction property; on Rime it holds the way the spike's tip
     * points, UP or DOWN.
     */
    public static final EnumProperty<Direction> VERTICAL = BlockStateProperties.VERTICAL_DIRECTION;
    public static final EnumProperty<Thick> THICKNESS = EnumProperty.create("thickness", Thick.class);
    /**
     * Only stacks in this item tag can fill a socket, and each socket stores the path of the item
     * that filled it.
     */
    public static final TagKey<Item> SIGILS = TagKey.create(Registries.ITEM, Mineversity.id("carapace_sigils"));

    /**
     * These fields are null until init() assigns them, so nothing may read them before it runs.
     */
    public static Block SOCKET;
    public static Block SEAL;
    public static Block QUEEN_EGG;
    public static Block DOME;
    public static BlockEntityType<Socket> SOCKET_BE;

    private ChitterdeepBlocks() {
    }

    public static void init() {
        // The light lambda reads LoamBlocks.FILLED, so it only works because SocketBlock declares
        // that property; a filled socket gives light 7 and an empty one gives 0.
        SOCKET = block(
            "sigil_socket_skitterwake",
            SocketBlock::new,
            locked(MapColor.COLOR_GREEN).lightLevel(state -> state.getValue(LoamBlocks.FILLED) ? 7 : 0).noOcclusion());
        SEAL = block("brood_seal", SealBlock::new, locked(MapColor.COLOR_GREEN)
            .lightLevel(state -> 3)
            .noOcclusion());
        QUEEN_EGG = block(
            "queen_egg",
            QueenEggBlock::new,
            BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .strength(2)
                .lightLevel(state -> switch (state.getValue(STAGE)) {
                    case 1 -> 9;
                    case 2 -> 12;
                    default -> 6;
                }));
        DOME = block("carapace_dome", DomeBlock::new, locked(MapColor.COLOR_BROWN).noOcclusion());
        // Registered after SOCKET is assigned, because Set.of rejects null and the type must list
        // the registered socket block.
        SOCKET_BE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Mineversity.id("sigil_socket_skitterwake"),
            new net.minecraft.world.level.block.entity.BlockEntityType<>(
                Socket::new,
                Set.of(SOCKET)
            )
        );

        // Also indexes each block by its bare id, which matches its registry path, so lookups
        // through PlanetBlocks by name find it.
        PlanetBlocks.BY_ID.put("sigil_socket_skitterwake", SOCKET);
        PlanetBlocks.BY_ID.put("brood_seal", SEAL);
        PlanetBlocks.BY_ID.put("queen_egg", QUEEN_EGG);
        PlanetBlocks.BY_ID.put("carapace_dome", DOME);
    }

    /**
     * Looks the sound up under the mod's namespace and skips playback when the registry returns
     * null; the null player lets every nearby player hear it.
     */
    public static void play(ServerLevel level, BlockPos pos, String id) {
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id(id));
        if (sound != null) {
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.9f, 1.0f);
        }
    }

    private static Block block(
        String id,
        Function<BlockBehaviour.Properties, Block> factory,
        BlockBehaviour.Properties properties
    ) {
        // The key is set on the properties before the factory runs, because the Block constructor
        // needs the id from its properties.
        var key = ResourceKey.create(Registries.BLOCK, Mineversity.id(id));
        return Registry.register(
            BuiltInRegistries.BLOCK,
            key,
            factory.apply(properties.setId(key))
        );
    }

    /**
     * Shared settings for blocks that cannot be broken by hand or moved: strength -1 makes them
     * unbreakable, the huge resistance survives explosions, they drop nothing and pistons cannot
     * push them.
     */
    private static BlockBehaviour.Properties locked(MapColor color) {
        return BlockBehaviour.Properties.of()
            .mapColor(color)
            .strength(-1, 3600000.0f)
            .noLootTable()
            .pushReaction(PushReaction.IMMOVEABLE);
    }

    /**
     * The serialized names become block-state values, so renaming one changes how saved states and
     * model files refer to it.
     */
    public enum Thick implements StringRepresentable {
        TIP_MERGE("tip_merge"), TIP("tip"),
        FRUSTUM("frustum"), MIDDLE("middle"), BASE("base");
        private final String name;

        Thick(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final class Rime extends Block {
        public Rime(BlockBehaviour.Properties properties) {
            super(properties);
            // A lone segment defaults to a downward tip, that is, a hanging spike.
            registerDefaultState(stateDefinition.any()
                .setValue(VERTICAL, Direction.DOWN)
                .setValue(THICKNESS, Thick.TIP));
        }

        @Override
        protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder
        ) {
            builder.add(VERTICAL, THICKNESS);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            Direction face = context.getClickedFace();
            // Clicking a top face gives UP and clicking a bottom face gives DOWN, while any side
            // face falls back to a hanging spike.
            Direction tip = face.getAxis() == Direction.Axis.Y ? face : Direction.DOWN;
            return staged(
                context.getLevel(),
                context.getClickedPos(),
                defaultBlockState().setValue(VERTICAL, tip));
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
            // Reshapes only when a different block was replaced, not when this block merely
            // changes its own state.
            if (!old.is(this)) {
                restage(level, pos);
            }
        }

        @Override
        protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos pos,
            Block neighbor,
            Orientation orientation,
            boolean movedByPiston
        ) {
            BlockState next = staged(level, pos, state);
            // Comparing by reference works because setValue returns the shared state instance for
            // each combination of property values.
            if (next != state) {
                // Sends the state to clients and notifies neighbours, so this reshape carries on
                // along the spike until a segment's shape no longer changes.
                level.setBlock(pos, next, Block.UPDATE_ALL);
            }
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        /**
         * Re-reads the block at pos and does nothing if it is no longer a Rime. It then sends any
         * new shape to clients without notifying neighbours.
         */
        private static void restage(Level level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof Rime)) {
                return;
            }
            BlockState next = staged(level, pos, state);
            if (next != state) {
                level.setBlock(pos, next, Block.UPDATE_CLIENTS);
            }
        }

        /**
         * Recomputes only THICKNESS and keeps VERTICAL. It takes a LevelReader, so it works at
         * placement time before the block exists in the world.
         */
        public static BlockState staged(LevelReader level, BlockPos pos, BlockState state) {
            return state.setValue(THICKNESS, thickness(level, pos, state.getValue(VERTICAL)));
        }

        // Segment shape from the neighbours along the spike, tip first.
        private static Thick thickness(LevelReader level, BlockPos pos, Direction tip) {
            // Example: a hanging spike of three segments at y 10, 9 and 8. y8 has nothing below
            // it, so it is TIP; y9 sits on a TIP, so it is FRUSTUM; y10 sits on a FRUSTUM with no
            // matching segment above, so it is BASE. A fourth segment on top turns y10 into
            // MIDDLE.
            BlockState towardTip = level.getBlockState(pos.relative(tip));
            // The next block toward the tip is a spike pointing back at this one, so two tips
            // meet.
            if (points(towardTip, tip.getOpposite())) {
                return Thick.TIP_MERGE;
            }
            // Nothing continues the spike toward the tip, so this segment is the tip itself.
            if (!points(towardTip, tip)) {
                return Thick.TIP;
            }
            // Reads the neighbour's stored shape, so the result is only right once that neighbour
            // is up to date; neighborChanged repeats the update until every segment agrees.
            Thick next = towardTip.getValue(THICKNESS);
            if (next != Thick.TIP && next != Thick.TIP_MERGE) {
                BlockState towardRoot = level.getBlockState(pos.relative(tip.getOpposite()));
                return points(towardRoot, tip) ? Thick.MIDDLE : Thick.BASE;
            }
            // The neighbour is a tip, so this is the segment just behind it.
            return Thick.FRUSTUM;
        }

        private static boolean points(BlockState state, Direction tip) {
            // Only a Rime whose tip points the given way counts as part of the same spike.
            return state.getBlock() instanceof Rime && state.getValue(VERTICAL) == tip;
        }
    }

    public static final class SocketBlock extends HorizontalDirectionalBlock
        implements EntityBlock {
        public SocketBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // A new socket starts empty and faces north until placement sets its facing.
            registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LoamBlocks.FILLED, false));
        }

        @Override
        protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder
        ) {
            builder.add(FACING, LoamBlocks.FILLED);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // Faces the placing player, opposite to the direction the player is looking.
            return defaultBlockState().setValue(
                FACING,
                context.getHorizontalDirection().getOpposite());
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
        protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
        ) {
            // The client and any non-server player or level get SUCCESS with no change; the real
            // logic runs only on the server.
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel serverLevel)) {
                return InteractionResult.SUCCESS;
            }
            // A socket that is already filled, or an item outside the tag, takes the click but
            // changes nothing.
            if (state.getValue(LoamBlocks.FILLED) || !stack.is(SIGILS)) {
                return InteractionResult.CONSUME;
            }
            Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Keeps only the path, so the namespace is ignored when comparing sigils, and an
            // absent key becomes an empty string.
            String carried = key == null ? "" : key.getPath();
            // The list includes this socket itself, which the loop below skips by position.
            List<BlockPos> sockets = sockets(serverLevel, pos);
            for (BlockPos other : sockets) {
                if (other.equals(pos)
                    || !(serverLevel.getBlockEntity(other) instanceof Socket socket)
                    || !carried.equals(socket.sigil)) {
                    continue;
                }
                // Another socket nearby already holds this sigil.
                return InteractionResult.CONSUME;
            }
            if (serverLevel.getBlockEntity(pos) instanceof Socket socket) {
                socket.sigil = carried;
                socket.setChanged();
            }
            // UPDATE_ALL sends the filled state to clients and updates light, which the light
            // lambda raises to 7.
            level.setBlock(pos, state.setValue(LoamBlocks.FILLED, true), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.VAULT_INSERT_ITEM, SoundSource.BLOCKS, 0.8f, 1.1f);
            play(serverLevel, pos, "event.chitterdeep.socket_fill");
            // The list was gathered before the fill, but it re-reads each state, so this socket
            // counts. For example, with three sockets and one already filled, filled ends as 2.
            int filled = 0;
            for (BlockPos other : sockets) {
                if (serverLevel.getBlockState(other).getValue(LoamBlocks.FILLED)) {
                    filled++;
                }
            }
            // Sends the count with the message key; the number of sockets needed is not passed.
            LoamPlay.tell(
                serverPlayer,
                "mineversity.chitterdeep.gate.need_sigils",
                filled
            );
            return InteractionResult.SUCCESS;
        }

        private static List<BlockPos> sockets(ServerLevel level, BlockPos origin) {
            List<BlockPos> sockets = new ArrayList<>();
            // The box is inclusive, spanning 33 by 17 by 33 blocks centred on the origin.
            for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-16, -8, -16),
                origin.offset(16, 8, 16))) {
                if (level.getBlockState(pos).is(SOCKET)) {
                    // betweenClosed reuses one mutable position, so each match is copied before it
                    // is stored.
                    sockets.add(pos.immutable());
                }
            }
            // Sorted by X only, so sockets with the same X keep the order they were scanned in.
            sockets.sort(Comparator.comparingInt(Vec3i::getX));
            return sockets;
        }
    }

    public static final class Socket extends net.minecraft.world.level.block.entity.BlockEntity {
        /**
         * Path of the sigil held by this socket; an empty string means none.
         */
        private String sigil = "";

        public Socket(BlockPos pos, BlockState state) {
            super(SOCKET_BE, pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Saved under "sigil" so the held sigil survives a reload.
            output.putString("sigil", sigil);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A missing tag loads as empty, which leaves the socket holding no sigil.
            sigil = input.getStringOr("sigil", "");
        }
    }

    public static final class SealBlock extends Block {
        public SealBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
    }

    @Override
    protected void affectNeighborsAfterRemoval(
        BlockState state,
        net.minecraft.server.level.ServerLevel level,
        BlockPos pos,
        boolean movedByPiston
    ) {
        // Bursts 12 slime particles from the block's centre, spread 0.3 on each axis at speed
        // 0.02.
        level.sendParticles(
            net.minecraft.core.particles.ParticleTypes.ITEM_SLIME,
            pos.getX() + 0.5,
            pos.getY() + 0.5,
            pos.getZ() + 0.5,
            12,
            0.3,
            0.3,
            0.3,
            0.02
        );

        // Membrane break particles on top of the slime burst.
        Block membrane = PlanetBlocks.get("brood_membrane");
        // If no block is found under that name, only the slime burst and the sound are shown.
        if (membrane != null) {
            level.levelEvent(2001, pos, Block.getId(membrane.defaultBlockState()));
        }
        // The sound is looked up through play, so it is silent when not registered.
        play(level, pos, "event.chitterdeep.brood_seal_open");
    }
    }

    public static final class QueenEggBlock extends Block {
        public QueenEggBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(STAGE, 0));
        }

        @Override
        protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder
        ) {
            builder.add(STAGE);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }

        /**
         * Runs whenever the egg is removed: plays the burst, tells players within 64 blocks and kills the hatchery.
         */
        @Override
        protected void affectNeighborsAfterRemoval(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            boolean movedByPiston
        ) {
            play(level, pos, "event.chitterdeep.queen_egg_burst");
            for (ServerPlayer player : level.players()) {
                // Compares squared distances from the block's centre, so no square root is needed;
                // 64 * 64 is 4096.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64 * 64) {
                    LoamPlay.tell(player, "mineversity.chitterdeep.hatchery.queen_egg");
            }
        }
        // Runs after the burst and the messages, once for every removal of the egg.
        ChitterdeepPlay.killHatchery(level, pos);
        }
    }

    public static final class DomeBlock extends Block {
        public DomeBlock(BlockBehaviour.Properties properties) {
            super(properties);
            // Starts uncracked; nothing in this class sets CRACKED to true.
            registerDefaultState(stateDefinition.any().setValue(CRACKED, false));
        }

        @Override
        protected void createBlockStateDefinition(
            StateDefinition.Builder<Block, BlockState> builder
        ) {
            builder.add(CRACKED);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return RenderShape.MODEL;
        }
    }
}
