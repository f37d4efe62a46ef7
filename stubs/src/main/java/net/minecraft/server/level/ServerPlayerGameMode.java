// Stand-in for Minecraft's ServerPlayerGameMode: the server side of a player's clicks (using items, on blocks, on entities, attacking, breaking), Fabric's callbacks first.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        player.getAbilities().instabuild = mode == GameType.CREATIVE;
        player.getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        player.onUpdateAbilities();
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    /** A right click in the air (also what the client sends when a click on a block passed). */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult callback = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (callback != InteractionResult.PASS) return callback;
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.use(level, player, hand);
        ItemStack after = result instanceof InteractionResult.Success success && success.heldItemTransformedTo() != null
                ? success.heldItemTransformedTo() : player.getItemInHand(hand);
        if (isCreative() && after == stack && after.getCount() < count && !player.isUsingItem()) after.setCount(count);
        if (after != player.getItemInHand(hand)) player.setItemInHand(hand, after);
        if (after.isEmpty() && !player.isUsingItem()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }

    /** A right click on a block: the block's use with the item, then with an empty hand, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult callback = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (callback != InteractionResult.PASS) return callback;
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (gameModeForPlayer == GameType.SPECTATOR) {
            var provider = state.getMenuProvider(level, pos);
            if (provider == null) return InteractionResult.PASS;
            player.openMenu(provider);
            return InteractionResult.CONSUME;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative()) stack.setCount(count);
        return result;
    }

    /** A right click on an entity (the interact packet): the callback, then the entity's and the item's interaction. */
    public InteractionResult interact(Entity entity, InteractionHand hand, Vec3 location) {
        InteractionResult callback = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entity,
                new EntityHitResult(entity, location));
        if (callback != InteractionResult.PASS) return callback;
        return player.interactOn(entity, hand, location);
    }

    /** A left click on an entity (the attack packet). */
    public void attack(Entity entity) {
        InteractionResult callback = AttackEntityCallback.EVENT.invoker().interact(player, player.level(),
                InteractionHand.MAIN_HAND, entity, new EntityHitResult(entity, entity.position()));
        if (callback != InteractionResult.PASS) return;
        player.attack(entity);
    }

    /**
     * The client starts digging at a block: the callback, the block's attack, and the break at once when the block
     * breaks in one hit (creative, or a destroy progress of 1 or more). Otherwise the client's STOP (destroyBlock) ends it.
     */
    public void handleBlockBreakAction(BlockPos pos, Direction face) {
        ServerLevel level = player.level();
        InteractionResult callback = AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, face);
        if (callback != InteractionResult.PASS) return;
        BlockState state = level.getBlockState(pos);
        if (isCreative() || !state.isAir() && state.getDestroyProgress(player, level, pos) >= 1.0F) destroyBlock(pos);
    }

    /** Breaks the block as the player: BEFORE, playerWillDestroy, removal, playerDestroy with the tool's drops, AFTER. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) {
            PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, blockEntity);
            return false;
        }
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR) return false;
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed && !isCreative() && player.hasCorrectToolForDrops(removed)) {
            removed.getBlock().playerDestroy(level, player, pos, removed, blockEntity, player.getMainHandItem().copy());
        }
        if (changed) PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
        return changed;
    }
}
