/*
 * Keeps a per-level map from packed block positions to lock UUIDs and applies it when players use
 * chests, doors and fence gates. use works out every part of the targeted block, then either
 * enforces an existing lock, removes it for a sneaking key holder or instabuild player, or places
 * a held lock item's id on all parts. onBreak and pop clear a lock by removing every position
 * stored under its UUID and dropping one lock item. Each change calls setDirty so the map is
 * written through CODEC.
 */
package dev.anthony.mineversity.block;

import com.mojang.serialization.Codec;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.KeyItem;
import dev.anthony.mineversity.item.MetalLockItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.BlockHitResult;

public final class MetalLocks extends SavedData {
    /**
     * Saved as a string-to-string map of the packed BlockPos long and the UUID text; on load, an
     * entry whose key is not a long or whose value is not a UUID is skipped instead of failing the
     * whole load.
     */
    public static final Codec<MetalLocks> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(stored -> {
                MetalLocks data = new MetalLocks();
                stored.forEach((pos, uuid) -> {
                    try {
                        data.locks.put(Long.parseLong(pos), UUID.fromString(uuid));
                    } catch (RuntimeException ignored) {
                        // Ignore invalid saved lock records.
                    }
                });
                return data;
            }, data -> {
                Map<String, String> stored = new HashMap<>();
                data.locks.forEach((pos, uuid) -> stored.put(Long.toString(pos), uuid.toString()));
                return stored;
            });

    public static final SavedDataType<MetalLocks> TYPE = new SavedDataType<>(
            Mineversity.id("metal_locks"),
            MetalLocks::new,
            CODEC,
            null);

    /**
     * Keyed by BlockPos.asLong; each part of a locked double chest or door holds its own entry
     * with the same UUID.
     */
    private final Map<Long, UUID> locks = new HashMap<>();

    public static MetalLocks get(ServerLevel level) {
        // Creates an empty instance through MetalLocks::new when this level has no saved lock data
        // yet.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static InteractionResult use(Player player, Level level, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!lockable(state)) return InteractionResult.PASS;
        // No lock map is read on the client, so it only predicts success when a lock item is in
        // either hand.
        if (level.isClientSide()) {
            return player.getMainHandItem().getItem() instanceof MetalLockItem
                    || player.getOffhandItem().getItem() instanceof MetalLockItem
                    ? InteractionResult.SUCCESS
                    : InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel server)) return InteractionResult.PASS;

        MetalLocks data = get(server);
        UUID id = data.idAt(server, pos, state);
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();

        if (id != null) {
            boolean key = KeyItem.opens(main, id) || KeyItem.opens(off, id);
            // Sneaking with a matching key in either hand, or in instabuild mode, removes the
            // lock; a matching key without sneaking returns PASS so the block's own use is not
            // stopped here, and anyone else gets the "Locked." action-bar message and FAIL.
            if (player.isShiftKeyDown() && (player.getAbilities().instabuild || key)) {
                data.pop(server, id, pos);
                return InteractionResult.SUCCESS;
            }
            if (key) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal("Locked."), true);
            }
            return InteractionResult.FAIL;
        }

        UUID placing = null;
        ItemStack lock = ItemStack.EMPTY;
        // The main hand wins when both hands hold a lock item; a lock whose id is null places
        // nothing.
        if (main.getItem() instanceof MetalLockItem) {
            placing = MetalLockItem.id(main);
            lock = main;
        } else if (off.getItem() instanceof MetalLockItem) {
            placing = MetalLockItem.id(off);
            lock = off;
        }
        if (placing == null) return InteractionResult.PASS;

        // Every part gets the same id, so a double chest locked from one half is found from the
        // other by idAt.
        for (BlockPos part : parts(server, pos, state)) data.locks.put(part.asLong(), placing);
        data.setDirty();
        if (!player.getAbilities().instabuild) lock.shrink(1);
        server.playSound(null, pos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON,
                SoundSource.BLOCKS, 0.6F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    public static void onBreak(Level level, BlockPos pos) {
        // Only the broken position is looked up, which works because each part has its own entry.
        if (!(level instanceof ServerLevel server)) return;
        MetalLocks data = get(server);
        UUID id = data.locks.get(pos.asLong());
        if (id == null) return;
        data.pop(server, id, pos);
    }

    private void pop(ServerLevel level, UUID id, BlockPos at) {
        List<Long> remove = new ArrayList<>();
        // Collects first and removes afterwards, since changing the HashMap inside its forEach
        // would throw; every position with this id is cleared, not only the parts of the block at
        // at, and exactly one lock item drops.
        locks.forEach((pos, uuid) -> {
            if (id.equals(uuid)) remove.add(pos);
        });
        for (long pos : remove) locks.remove(pos);
        setDirty();
        Block.popResource(level, at, MetalLockItem.create(id));
        level.playSound(null, at, SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                SoundSource.BLOCKS, 0.8F, 1.2F);
    }

    private UUID idAt(ServerLevel level, BlockPos pos, BlockState state) {
        // Exact position first, then the other half of a door or double chest.
        UUID id = locks.get(pos.asLong());
        if (id != null) return id;
        for (BlockPos part : parts(level, pos, state)) {
            id = locks.get(part.asLong());
            if (id != null) return id;
        }
        return null;
    }

    private static List<BlockPos> parts(Level level, BlockPos pos, BlockState state) {
        List<BlockPos> parts = new ArrayList<>();
        parts.add(pos);
        if (state.getBlock() instanceof DoorBlock) {
            // Example: a lower door half at y=64 adds y=65 and an upper half at y=65 adds y=64; a
            // single chest or a fence gate yields only pos.
            parts.add(state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    ? pos.above()
                    : pos.below());
        } else if (state.getBlock() instanceof ChestBlock
                && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            parts.add(ChestBlock.getConnectedBlockPos(pos, state));
        }
        return parts;
    }

    /**
     * Only chests, doors and fence gates, subclasses included, can take a lock; use returns PASS
     * for anything else.
     */
    private static boolean lockable(BlockState state) {
        return state.getBlock() instanceof ChestBlock
                || state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof FenceGateBlock;
    }
}
