package dev.anthony.mineversity.frontier;

import dev.anthony.mineversity.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * The prison mines. Prisoners spawned there are shackled to a post: they stay within reach of
 * it and cannot be hurt. A guard of a mine drops a shackle key when he dies; the key, used on a
 * prisoner or on his post, frees him, and breaking the post (which needs the key) frees every
 * prisoner on it. When no shackled prisoner of a mine is left, the mine is liberated. The mine's
 * containers count as guarded loot.
 *
 * <p>A shackled prisoner carries the {@link #SHACKLED} tag, and his post is kept as the guard
 * position of his frontier data, so both survive a reload.
 */
public final class FrontierMines {
    public static final String SHACKLED = "mv_shackled";
    /** How far a prisoner may stray from his post before he is pulled back. */
    private static final double REACH = 3.0;

    private FrontierMines() {
    }

    /**
     * Shackles a freshly spawned prisoner to the shackle post nearest his slot (within four
     * blocks), or to the slot itself; a token of "none" or "false" leaves him loose.
     */
    public static void leash(ServerLevel level, Mob mob, int x, int y, int z, String token) {
        if ("none".equals(token) || "false".equals(token)) return;
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null) return;
        BlockPos post = new BlockPos(x, y, z);
        if (FrontierBlocks.SHACKLE_POST != null) {
            BlockPos slot = post;
            for (BlockPos at : BlockPos.betweenClosed(slot.offset(-4, -2, -4), slot.offset(4, 2, 4))) {
                if (level.getBlockState(at).is(FrontierBlocks.SHACKLE_POST)
                        && (post == slot || at.distSqr(slot) < post.distSqr(slot))) {
                    post = at.immutable();
                }
            }
        }
        data.guard(post.getX(), post.getY(), post.getZ());
        FrontierState.setMob(mob, data);
        mob.addTag(SHACKLED);
    }

    /** Shackled prisoners take no damage at all. */
    public static boolean immune(Mob mob, DamageSource source) {
        return shackled(mob);
    }

    /** Once a second: pulls shackled prisoners who strayed back toward their posts. */
    public static void tick(ServerLevel level) {
        if (level.getGameTime() % 20L != 0L) return;
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Mob mob) || !shackled(mob)) continue;
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            double px = data.guardX() + 0.5, py = data.guardY(), pz = data.guardZ() + 0.5;
            double far = mob.distanceToSqr(px, py, pz);
            if (far > 64.0) {
                mob.teleportTo(px, py, pz);
            } else if (far > REACH * REACH) {
                mob.getNavigation().moveTo(px, py, pz, 1.0);
            }
        }
    }

    /** A mine guard's death drops a shackle key. */
    public static void onGuardDeath(ServerLevel level, Mob mob, DamageSource source) {
        Item key = ModItems.BY_ID.get("shackle_key");
        if (key != null && FrontierState.isGuard(mob) && mine(FrontierState.home(mob))) {
            mob.spawnAtLocation(level, new ItemStack(key));
        }
    }

    /** Shackle posts with prisoners on them can be broken only with a shackle key in hand. */
    public static boolean allowBreak(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (FrontierBlocks.SHACKLE_POST == null || !level.getBlockState(pos).is(FrontierBlocks.SHACKLE_POST)
                || prisoners(level, pos).isEmpty() || holdsKey(player)) {
            return true;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.mine.need_key"), true);
        return false;
    }

    /** After a block break: frees the prisoners of a broken post. True when the block was a post in use. */
    public static boolean brokeShackle(ServerLevel level, ServerPlayer player, BlockPos pos) {
        List<Mob> held = prisoners(level, pos);
        if (held.isEmpty()) return false;
        free(level, player, held);
        return true;
    }

    /** A shackle key used on a post frees every prisoner shackled to it. */
    public static InteractionResult useBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!holdsKey(player) || FrontierBlocks.SHACKLE_POST == null || !level.getBlockState(pos).is(FrontierBlocks.SHACKLE_POST)) {
            return InteractionResult.PASS;
        }
        List<Mob> held = prisoners(level, pos);
        if (held.isEmpty()) return InteractionResult.PASS;
        free(level, player, held);
        return InteractionResult.SUCCESS;
    }

    /** A shackle key used on a shackled prisoner frees him. */
    public static InteractionResult useEntity(ServerPlayer player, Entity entity) {
        if (!(entity instanceof Mob mob) || !shackled(mob) || !holdsKey(player)
                || !(player.level() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        free(level, player, List.of(mob));
        return InteractionResult.SUCCESS;
    }

    /** A container inside a prison mine is watched by its guards. */
    public static boolean guardedLoot(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container)) return false;
        FrontierPopulation.Ledger ledger = FrontierPopulation.get(level.getServer()).ledgerAt(level, pos);
        return ledger != null && mine(FrontierPopulation.homeKey(ledger));
    }

    private static void free(ServerLevel level, ServerPlayer player, List<Mob> prisoners) {
        String home = "";
        for (Mob prisoner : prisoners) {
            prisoner.removeTag(SHACKLED);
            home = FrontierState.home(prisoner);
            boolean seen = !level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(24.0),
                    guard -> FrontierState.isGuard(guard) && guard.hasLineOfSight(player)).isEmpty();
            FrontierAttitude.reportPrisonerFreed(player, prisoner, seen);
        }
        FrontierQuestTriggers.prisoner(player);
        String mine = home;
        // The mine is liberated once none of its prisoners within 96 blocks is still shackled.
        boolean left = !level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(96.0),
                other -> shackled(other) && mine.equals(FrontierState.home(other))).isEmpty();
        if (!left && mine(mine)) {
            FrontierQuestTriggers.mine(player);
            player.sendSystemMessage(Component.translatable("frontier.mineversity.mine.liberated"));
        }
    }

    /** The shackled prisoners whose post is at the position. */
    private static List<Mob> prisoners(ServerLevel level, BlockPos post) {
        return level.getEntitiesOfClass(Mob.class, new AABB(post).inflate(8.0), mob -> {
            if (!shackled(mob)) return false;
            FrontierState.FrontierMob data = FrontierState.mob(mob);
            return data.guardX() == post.getX() && data.guardY() == post.getY() && data.guardZ() == post.getZ();
        });
    }

    private static boolean shackled(Mob mob) {
        return mob.entityTags().contains(SHACKLED) && FrontierState.mob(mob) != null;
    }

    private static boolean holdsKey(ServerPlayer player) {
        Item key = ModItems.BY_ID.get("shackle_key");
        return key != null && player.getMainHandItem().is(key);
    }

    /** Prison mine homes: "prison_mine" matches the gold and the coal mine. */
    private static boolean mine(String home) {
        return home != null && home.contains("prison_mine");
    }
}
