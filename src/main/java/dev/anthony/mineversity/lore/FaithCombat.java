/*
 * Applies faith-specific bonuses, reading each player's faith from LoreService. Magic keeps a
 * per-player remainder in lore flags and turns gained XP into bonus points. Evil uses thread-local
 * state: pushHit and popHit bracket a hit so a sourceless bleed can be credited to the attacker
 * and raised to level two, while onHit sets a flag that keeps its own bleed at level one. Divine
 * is a pure target test. Science rolls 5% chances on crafted stacks, brewed potions and
 * fletching-table arrows.
 */
package dev.anthony.mineversity.lore;

import dev.anthony.mineversity.effect.EffectCombat;
import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

/** Faith talents: Magic grants more XP (every 400 gained points banks 1 bonus), Science doubles
 *  crafted results, arrows and potions by chance, Evil inflicts and upgrades bleed, Divine picks
 *  its smite targets. */
public final class FaithCombat {
    private FaithCombat() {}

    /**
     * MAGIC_XP is the flag key under which the leftover XP below 400 is carried between gains.
     */
    private static final String MAGIC_XP = "magic_xp";
    private static final int MAGIC_PER_POINT = 400;

    // ===== Magic: XP =====
    /** Magic faith: every 400 XP points gained bank one bonus point. */
    public static int magicXp(Player player, int points) {
        // Zero or negative gains and players that are not server players are returned unchanged.
        if (points <= 0 || !(player instanceof ServerPlayer sp)) return points;
        if (!"magic".equals(LoreService.get(sp).faith())) return points;
        LoreData data = LoreService.get(sp);
        // The sum is widened to long so that a large gain cannot overflow. Example: a stored 350
        // plus 130 gives bank 480, a bonus of 1 and a stored remainder of 80, so the method
        // returns 131.
        long bank = (long) data.flags().getIntOr(MAGIC_XP, 0) + points;
        int bonus = (int) (bank / MAGIC_PER_POINT);
        data.flags().putInt(MAGIC_XP, (int) (bank % MAGIC_PER_POINT));
        LoreService.save(sp, data);
        return points + bonus;
    }

    // ===== Evil: bleed auto-upgrade =====
    private static final ThreadLocal<Boolean> KEEP_BLEED_ONE = ThreadLocal.withInitial(() -> false);
    // Depth-counted so effects applied without a source inside a hit credit the outer Evil attacker.
    private static final ThreadLocal<Integer> HIT_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * Holds the first Evil attacker recorded in the hit now in progress on this thread;
     * upgradeBleed reads it when a bleed arrives with no source.
     */
    private static final ThreadLocal<ServerPlayer> EVIL_HIT = new ThreadLocal<>();

    /** Record an Evil player as the attacker for the duration of a hit on `victim`. */
    public static void pushHit(LivingEntity victim, DamageSource src) {
        // Depth rises on every hit, even when no Evil attacker is recorded, so each pushHit needs
        // exactly one popHit. The null check keeps the outermost Evil attacker when hits nest.
        HIT_DEPTH.set(HIT_DEPTH.get() + 1);
        if (EVIL_HIT.get() == null && src.getEntity() instanceof ServerPlayer sp
                && sp != victim && "evil".equals(LoreService.get(sp).faith())) {
            EVIL_HIT.set(sp);
        }
    }

    public static void popHit() {
        int d = HIT_DEPTH.get() - 1;
        // Reaching zero, or an unmatched pop that would go negative, resets depth and clears the
        // attacker so it cannot carry over to the next hit on this thread.
        if (d <= 0) {
            HIT_DEPTH.set(0);
            EVIL_HIT.remove();
        } else {
            HIT_DEPTH.set(d);
        }
    }

    /** Evil faith: 10% chance to inflict level-one bleed on a hit. */
    public static void onHit(LivingEntity victim, DamageSource src) {
        // Non-player sources, self-hits and dead victims are skipped.
        if (!(src.getEntity() instanceof ServerPlayer sp) || sp == victim || !victim.isAlive()) return;
        boolean evil = "evil".equals(LoreService.get(sp).faith()) && sp.getRandom().nextFloat() < 0.1f;
        if (!evil) return;
        // While this flag is set, upgradeBleed returns null, so this chance bleed (160 ticks)
        // stays at amplifier 0. The finally block clears the flag even if addEffect throws.
        KEEP_BLEED_ONE.set(true);
        try {
            victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    ModEffects.BLEED, 160, 0), sp);
        } finally {
            KEEP_BLEED_ONE.set(false);
        }
    }

    /** A level-one bleed from an Evil player's hit lands one level higher; null keeps it as is. */
    public static net.minecraft.world.effect.MobEffectInstance upgradeBleed(
            LivingEntity self, net.minecraft.world.effect.MobEffectInstance incoming,
            net.minecraft.world.entity.Entity source) {
        // A null return means no replacement. Only an incoming bleed at amplifier 0 is a
        // candidate.
        if (KEEP_BLEED_ONE.get() || incoming == null
                || !incoming.is(ModEffects.BLEED)) return null;
        if (incoming.getAmplifier() != 0) return null;
        ServerPlayer attacker = null;
        // A direct Evil player source counts. With no source at all, the attacker recorded by
        // pushHit is used instead, and any other source gives no upgrade.
        if (source instanceof ServerPlayer sp
                && "evil".equals(LoreService.get(sp).faith())) {
            attacker = sp;
        } else if (source == null) {
            attacker = EVIL_HIT.get();
        }
        if (attacker == null || attacker == self) return null;
        // The replacement keeps the duration and the ambient, visible and icon flags but sets
        // amplifier 1.
        return new net.minecraft.world.effect.MobEffectInstance(incoming.getEffect(),
                incoming.getDuration(), 1, incoming.isAmbient(), incoming.isVisible(),
                incoming.showIcon());
    }

    // ===== Divine: smite targets =====
    /** Divine attackers smite Evil or demon-race players, undead and demons. */
    public static boolean divineTarget(LivingEntity attacker, LivingEntity victim) {
        // Only a Divine server player attacking someone other than itself can smite.
        if (!(attacker instanceof ServerPlayer player) || player == victim
                || !"divine".equals(LoreService.get(player).faith())) return false;
        if (victim instanceof ServerPlayer other
                && ("evil".equals(LoreService.get(other).faith()) || FaithPoints.demonRace(other))) {
            return true;
        }
        // Any other victim, player or not, is a target only when it is undead or counts as a demon
        // by FaithPoints.
        return EffectCombat.isUndead(victim) || FaithPoints.demon(victim);
    }

    // ===== Science: brewing and quick crafting =====
    private static final ThreadLocal<Boolean> QUICK_CRAFT = ThreadLocal.withInitial(() -> false);

    /** Marks the current thread as running a quick craft. */
    public static void beginQuickCraft() { QUICK_CRAFT.set(true); }

    /**
     * The flag stays set on the thread until this is called, so every beginQuickCraft needs a
     * matching end.
     */
    public static void endQuickCraft() { QUICK_CRAFT.set(false); }

    /** Whether a quick craft is running on this thread. */
    public static boolean craftingQuick() {
        return QUICK_CRAFT.get();
    }

    /** Science faith: 5% chance to double `stack`, overflow goes to the inventory or is dropped. */
    public static void rollDouble(ServerPlayer player, ItemStack stack) {
        // nextFloat() values from 0 up to 0.05 pass, which is a 5% chance.
        if (stack.isEmpty() || !"science".equals(LoreService.get(player).faith())
                || player.getRandom().nextFloat() >= 0.05f) return;
        // Example: 40 items with a max stack of 64 give a bonus of 40. The room is 24, so the
        // stack grows to 64, and the remaining 16 go to a new stack.
        int bonus = stack.getCount();
        int room = stack.getMaxStackSize() - stack.getCount();
        if (room > 0) {
            int moved = Math.min(room, bonus);
            stack.grow(moved);
            bonus -= moved;
        }
        if (bonus <= 0) return;
        ItemStack extra = stack.copy();
        extra.setCount(bonus);
        // Whatever the inventory does not take is dropped at the player.
        if (!player.getInventory().add(extra)) {
            player.drop(extra, false, Prediction.PREDICTED);
        }
    }

    /** Science faith: a nearby player brewing at this stand has a 5% chance to pop out an extra potion. */
    public static void onBrew(ServerLevel level, BlockPos pos, BrewingStandBlockEntity stand) {
        boolean science = false;
        // A Science player counts when they are in this level, within 8 blocks of the block centre
        // (squared distance 64), and have a brewing menu open whose slots belong to this exact
        // stand.
        for (ServerPlayer player : level.players()) {
            if (player.level() == level
                    && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0
                    && player.containerMenu instanceof BrewingStandMenu && menuUses(player, stand)
                    && "science".equals(LoreService.get(player).faith())) {
                science = true;
                break;
            }
        }
        if (!science || level.getRandom().nextFloat() >= 0.05f) return;
        ItemStack potion = ItemStack.EMPTY;
        // The first potion, splash potion or lingering potion in slots 0 to 2 is used as the
        // template; the copy is set to a count of 1, so the stand keeps its original.
        for (int slot = 0; slot < 3; slot++) {
            ItemStack stack = stand.getItem(slot);
            if (stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)) {
                potion = stack;
                break;
            }
        }
        if (potion.isEmpty()) return;
        ItemStack extra = potion.copy();
        extra.setCount(1);
        ItemEntity popped = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5, extra);
        // A small random horizontal push (up to ±0.04) and a 0.18 upward speed make the extra
        // potion pop out above the stand.
        popped.setDeltaMovement((level.getRandom().nextDouble() - 0.5) * 0.08, 0.18,
                (level.getRandom().nextDouble() - 0.5) * 0.08);
        level.addFreshEntity(popped);
    }

    private static boolean menuUses(ServerPlayer player, BrewingStandBlockEntity stand) {
        for (Slot slot : player.containerMenu.slots) {
            // Slots are matched by container identity, so a menu for a different stand does not
            // count.
            if (slot.container == stand) return true;
        }
        return false;
    }

    /** Crafts four arrows from one flint, stick and feather when the main hand uses a fletching table. */
    public static net.minecraft.world.InteractionResult useFletching(
            net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // Off-hand uses pass, so one click makes at most one craft attempt.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        if (!level.getBlockState(hit.getBlockPos())
                .is(net.minecraft.world.level.block.Blocks.FLETCHING_TABLE)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // A block in the main hand is placed instead of crafting.
        if (player.getItemInHand(hand).getItem() instanceof net.minecraft.world.item.BlockItem) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // All three ingredients must be somewhere in the inventory before any of them is taken.
        if (!has(player, net.minecraft.world.item.Items.FLINT)
                || !has(player, net.minecraft.world.item.Items.STICK)
                || !has(player, net.minecraft.world.item.Items.FEATHER)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // The client reports SUCCESS without changing anything, and the server does the actual
        // work.
        if (level.isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // Each takeOne removes a single item from the first matching slot; the has checks above
        // ensure each of these calls finds a match.
        takeOne(sp, net.minecraft.world.item.Items.FLINT);
        takeOne(sp, net.minecraft.world.item.Items.STICK);
        takeOne(sp, net.minecraft.world.item.Items.FEATHER);
        // Science faith: 5% chance to get 8 arrows.
        int count = 4;
        if ("science".equals(LoreService.get(sp).faith()) && sp.getRandom().nextFloat() < 0.05f) {
            count = 8;
        }
        net.minecraft.world.item.ItemStack arrows = new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.ARROW, count);
        // Arrows that do not fit in the inventory are dropped at the player.
        if (!sp.getInventory().add(arrows)) {
            sp.drop(arrows, false, net.minecraft.util.Prediction.PREDICTED);
        }
        level.playSound(null, hit.getBlockPos(),
                net.minecraft.sounds.SoundEvents.ITEM_PICKUP,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.4f, 1.1f);
        sp.swing(hand, net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    private static boolean has(net.minecraft.world.entity.player.Player p,
                               net.minecraft.world.item.Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return true;
        }
        return false;
    }

    private static void takeOne(net.minecraft.world.entity.player.Player p,
                                net.minecraft.world.item.Item item) {
        // takeOne stops after one item; if no slot matches, it changes nothing.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack s = p.getInventory().getItem(i);
            if (s.is(item)) {
                s.shrink(1);
                return;
            }
        }
    }
}
