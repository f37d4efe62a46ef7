package dev.anthony.mineversity.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Axe-stripping bark drop: a player stripping a log or wood block with an axe gets the matching
 * {@code mineversity:X_bark} item popped at the block. Stripping willow has a one-in-ten-thousand
 * chance to also pop a willow branch.
 */
public final class BarkStrip {
    /**
     * This one list is shared by all levels. Each level and position holds at most one entry at a
     * time.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private BarkStrip() {
    }

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(BarkStrip::flush);
    }

    /** Queues a bark check for the end of the level tick when an axe is used on an unstripped log. */
    public static void schedule(Player player, Level world, InteractionHand hand, BlockHitResult hit) {
        // Runs before the axe has stripped the block. The outcome is checked at the end of the
        // level tick, in flush.
        if (!(world instanceof ServerLevel server) || player == null) {
            return;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(ItemTags.AXES)) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = world.getBlockState(pos);
        if (!state.is(BlockTags.LOGS)) {
            return;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Blocks that are already stripped give no bark.
        if (id == null || id.getPath().startsWith("stripped_")) {
            return;
        }
        // A repeated use on the same block within one tick queues only one check, so bark pops
        // once.
        for (Pending job : PENDING) {
            if (job.level == server && job.pos.equals(pos)) {
                return;
            }
        }
        PENDING.add(new Pending(server, pos.immutable(), id));
    }

    /** Pop bark if the block has actually transitioned {@code oldId -> stripped_oldId}. */
    public static void grant(Level level, BlockPos pos, Identifier oldId) {
        if (!(level instanceof ServerLevel) || oldId == null || oldId.getPath().startsWith("stripped_")) {
            return;
        }
        // Block must actually have transitioned to its stripped counterpart.
        Identifier stillThere = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        // The new block must be the same namespace with "stripped_" in front, e.g. oak_log to
        // stripped_oak_log. A strip that did not happen gives nothing.
        if (stillThere == null || !stillThere.getNamespace().equals(oldId.getNamespace())
                || !stillThere.getPath().equals("stripped_" + oldId.getPath())) {
            return;
        }
        String path = oldId.getPath();
        String stem = null;
        // "oak_log" and "oak_wood" both give the stem "oak", which looks up "oak_bark". A bare
        // "_log" gives an empty stem and is skipped.
        if (path.endsWith("_log")) {
            stem = path.substring(0, path.length() - "_log".length());
        } else if (path.endsWith("_wood")) {
            stem = path.substring(0, path.length() - "_wood".length());
        }
        if (stem == null || stem.isEmpty()) {
            return;
        }
        Item bark = ModItems.BY_ID.get(stem + "_bark");
        if (bark != null) {
            Block.popResource(level, pos, new ItemStack(bark));
        }
        // 1/10000 chance to pop a willow branch when stripping willow logs.
        if ("willow".equals(stem) && level.getRandom().nextInt(10_000) == 0) {
            Item branch = ModItems.BY_ID.get("willow_branch");
            if (branch != null) {
                Block.popResource(level, pos, new ItemStack(branch));
            }
        }
    }

    private static void flush(ServerLevel level) {
        // Walking backwards keeps remove(i) from shifting entries not yet visited. Entries for
        // other levels stay queued.
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            Pending job = PENDING.get(i);
            if (job.level != level) {
                continue;
            }
            PENDING.remove(i);
            grant(level, job.pos, job.oldId);
        }
    }

    private record Pending(ServerLevel level, BlockPos pos, Identifier oldId) {
    }
}
