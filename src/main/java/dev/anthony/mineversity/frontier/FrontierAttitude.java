/*
 * Decides whether frontier mobs treat a survival-mode player as an enemy, and turns player actions
 * near a settlement into grudges and alarms. Damage, block-break, block-use, prisoner-release and
 * per-tick hooks call in here. Each hook either warns the player or records a grudge through
 * FrontierGrudges and raises an alarm. An alarm makes same-home mobs that pass isHostileTo target
 * the player, and it rings a nearby bell. Two static lists carry state between calls: PENDING
 * holds repaints that run 60 ticks after an alarm, and WATCHES holds per-player, per-home break
 * counts and take windows.
 */
package dev.anthony.mineversity.frontier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class FrontierAttitude {
    /**
     * Delayed repaints shared by every level; tick(level) only consumes entries whose level is the
     * one being ticked.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * One entry per player and home pair, created on demand by watch(); entries stay in the list
     * after use.
     */
    private static final List<Watch> WATCHES = new ArrayList<>();
    private FrontierAttitude() {}

    /**
     * The checks run in order and the first match decides. An employer's own hire is hostile only
     * once betrayed. A player in debt is hostile only to posted mobs. Otherwise the mob needs a
     * home key and a grudge against the player. A ledger home then also needs the player standing
     * inside that ledger's box, party and hire homes need nothing more, and any other key gives
     * false.
     */
    public static boolean isHostileTo(Mob mob, Player player) {
        if (!(player instanceof ServerPlayer server) || player.isCreative() || player.isSpectator()) return false;
        if (FrontierArena.isFightParticipant(mob, player)) return true;
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data != null && server.getStringUUID().equals(data.employer())) {
            if (data.betrayed()) return true;
            // A contract is live while expires is later than the current game time and the mode is
            // none of the three exit modes. For example, expires 1200 at time 1000 in mode
            // "follow" counts as contracted.
            boolean contracted = data.expires() > mob.level().getGameTime()
                    && !"leaving".equals(data.mode())
                    && !"dismiss".equals(data.mode())
                    && !"quit".equals(data.mode());
            // An employer is also left alone while the hire walks off: in leaving or dismiss mode,
            // or before a positive quitAt tick.
            boolean quitting = "leaving".equals(data.mode())
                    || "dismiss".equals(data.mode())
                    || (data.quitAt() > 0 && mob.level().getGameTime() < data.quitAt());
            if (contracted || quitting) {
                if (!data.betrayed()) return false;
            }
        }
        if (FrontierDebt.isInDebt(server)) return FrontierState.isPosted(mob);
        if (!(mob.level() instanceof ServerLevel level) || data == null || data.homeKey().isEmpty()) return false;
        if (!FrontierGrudges.has(level, data.homeKey(), server)) return false;
        if (data.homeKey().startsWith("ledger:")) return insideHome(level, data.homeKey(), server.blockPosition());
        // Party and hire homes have no ledger box, so a grudge alone makes their mobs hostile
        // wherever the player is.
        return data.homeKey().startsWith("party:") || data.homeKey().startsWith("hire:");
    }

    /**
     * A true result means the hit is blocked. Only mine immunity and employer-splash damage from
     * an employer or prisoner owner produce true. The other branches let the damage through but
     * can still betray a hire or raise the mob's home.
     */
    public static boolean blockDamage(LivingEntity victim, DamageSource source) {
        if (!(victim instanceof Mob mob) || !(victim.level() instanceof ServerLevel level)) return false;
        if (FrontierMines.immune(mob, source)) return true;
        if (!(source.getEntity() instanceof ServerPlayer player)) return false;
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        boolean employer = data != null && player.getStringUUID().equals(data.employer());
        boolean owner = data != null && "prisoner".equals(data.role()) && player.getStringUUID().equals(data.targetPlayer());
        if (employer || owner) {
            if (source.is(FrontierTags.EMPLOYER_SPLASH)) return true;
            // Striking your own hire while its contract runs turns it against you, even though the
            // hit itself is not cancelled.
            if (employer && data != null && !data.betrayed() && data.expires() > level.getGameTime()) betray(level, mob, data, player);
        }
        // Hitting a posted mob always records a grudge against its home and raises that home,
        // whoever the mob belongs to.
        if (FrontierState.isPosted(mob) && data != null) {
            FrontierGrudges.add(level, data.homeKey(), player);
            alarm(level, mob, player);
            return false;
        }
        return false;
    }

    /**
     * Tags the victim as a prisoner freed by this player, creating mob data if none exists. When
     * the mob has no home, the ledger under its position supplies one, so later grudges and the
     * guard check in tick() know which settlement to raise. Only a witnessed release (seen) warns,
     * grudges and alarms at once.
     */
    public static void reportPrisonerFreed(ServerPlayer player, Entity victim, boolean seen) {
        if (!(player.level() instanceof ServerLevel level)) return;
        FrontierState.FrontierMob data = FrontierState.mob(victim);
        if (data == null) data = FrontierState.FrontierMob.create("", "LEDGER");
        data.role("prisoner");
        data.freed(true);
        data.targetPlayer(player.getStringUUID());
        if (data.homeKey().isEmpty()) {
            FrontierPopulation.Ledger ledger = FrontierPopulation.get(level.getServer()).ledgerAt(level, victim.blockPosition());
            if (ledger != null) data.homeKey(FrontierPopulation.homeKey(ledger));
        }
        FrontierState.setMob(victim, data);
        if (seen) {
            player.sendSystemMessage(Component.translatable("frontier.mineversity.guard.prisoner_loose"));
            FrontierSounds.play(level, victim.getX(), victim.getY(), victim.getZ(), "minecraft:entity.pillager.celebrate", 0.7F);
            FrontierGrudges.add(level, data.homeKey(), player);
            alarmHome(level, data.homeKey(), player, victim.blockPosition());
        }
    }

    /**
     * Walks every entity in every loaded level. A posted mob aiming at this player drops its
     * target when isHostileTo no longer holds, for example once FrontierDebt stops reporting the
     * player as in debt.
     */
    public static void releaseDebtTargets(ServerPlayer player) {
        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof Mob mob && mob.getTarget() == player && FrontierState.isPosted(mob) && !isHostileTo(mob, player)) {
                    mob.setTarget(null);
                }
            }
        }
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        for (Iterator<Pending> it = PENDING.iterator(); it.hasNext(); ) {
            Pending pending = it.next();
            // Entries for other levels or not yet due stay queued; due entries are removed even if
            // the player has logged off.
            if (pending.level != level || now < pending.when) continue;
            it.remove();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(pending.player);
            // Radius 0 makes paint use a 128-block box, a wider repaint than the 24-block sweep
            // done when the alarm was raised.
            if (player != null) paint(level, pending.home, player, 0);
        }
        // 해방된 포로가 같은 거점의 경비에게 발각되면 딱 한 번 알람을 올린다.
        for (Entity entity : level.getAllEntities()) {
            FrontierState.FrontierMob freed = FrontierState.mob(entity);
            // Only mobs marked freed with a known home are checked, and only while the player who
            // freed them is online.
            if (freed == null || !freed.freed() || freed.homeKey().isEmpty() || !(entity instanceof Mob prisoner)) continue;
            ServerPlayer holder = level.getServer().getPlayerList().getPlayer(parse(freed.targetPlayer()));
            if (holder == null || freed.saidBoss()) continue;
            List<Mob> bosses = level.getEntitiesOfClass(Mob.class, prisoner.getBoundingBox().inflate(16.0D),
                    other -> freed.homeKey().equals(FrontierState.home(other)) && FrontierState.isGuard(other));
            for (Mob boss : bosses) {
                if (boss.distanceTo(prisoner) > 16.0D || !boss.hasLineOfSight(prisoner)) continue;
                // saidBoss is saved on the prisoner before alarming, so a second guard spotting it
                // on a later tick does nothing.
                freed.saidBoss(true);
                FrontierState.setMob(prisoner, freed);
                FrontierGrudges.add(level, freed.homeKey(), holder);
                holder.sendSystemMessage(Component.translatable("frontier.mineversity.guard.prisoner_loose"));
                FrontierSounds.play(level, boss.getX(), boss.getY(), boss.getZ(), "minecraft:entity.pillager.celebrate", 0.7F);
                alarm(level, boss, holder);
                break;
            }
        }
    }

    /**
     * A break counts only when the player stands inside the ledger box that holds the block and a
     * guard of that home sees them within 24 blocks. Unseen breaks never touch the counter.
     */
    public static void onBlockBreak(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (FrontierDebt.isInDebt(player)) return;
        FrontierPopulation data = FrontierPopulation.get(level.getServer());
        FrontierPopulation.Ledger ledger = data.ledgerAt(level, pos);
        if (ledger == null || !contains(ledger, player.blockPosition())) return;
        String home = FrontierPopulation.homeKey(ledger);
        if (!seen(level, home, player, 24)) return;
        Watch watch = watch(player.getUUID(), home);
        watch.breaks++;
        // The counter goes 1 (warning), 2 (grudge and alarm, reset to 0), so a third seen break
        // warns again.
        if (watch.breaks == 1) {
            warn(level, player);
        } else {
            watch.breaks = 0;
            FrontierGrudges.add(level, home, player);
            alarmHome(level, home, player, pos);
        }
    }

    public static void onUse(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // 우리 철창을 여는 시도는 빚과 무관하게 구출로 친다.
        if (state.is(FrontierTags.CAGE_GATES)) FrontierBanditSites.freeNearby(level, player, pos);
        // Players in debt skip the rest; debt hostility already comes from posted mobs in
        // isHostileTo.
        if (FrontierDebt.isInDebt(player)) return;
        FrontierPopulation data = FrontierPopulation.get(level.getServer());
        FrontierPopulation.Ledger ledger = data.ledgerAt(level, pos);
        if (ledger == null || !contains(ledger, player.blockPosition())) return;
        String home = FrontierPopulation.homeKey(ledger);
        // A guarded block raises the alarm even with no guard watching; a cage gate does so only
        // when seen.
        boolean guarded = state.is(FrontierTags.GUARDED_CONTAINERS) || data.guarded(pos, home) || FrontierMines.guardedLoot(level, pos);
        boolean cage = state.is(FrontierTags.CAGE_GATES);
        boolean container = guarded || level.getBlockEntity(pos) instanceof Container;
        if (!guarded && !(cage && seen(level, home, player, 24))) {
            // An unguarded container opened in view earns a warning and arms a 60-tick window in
            // which takeTick treats taking an item as theft.
            if (container && seen(level, home, player, 24)) {
                warn(level, player);
                Watch watch = watch(player.getUUID(), home);
                watch.until = level.getGameTime() + 60L;
                watch.armed = true;
            }
            return;
        }
        FrontierGrudges.add(level, home, player);
        alarmHome(level, home, player, pos);
    }

    public static void takeTick(ServerPlayer player) {
        // With only the player's own inventory open there is no container to take from.
        if (!(player.level() instanceof ServerLevel level) || player.containerMenu == player.inventoryMenu) return;
        long now = level.getGameTime();
        for (Watch watch : WATCHES) {
            // Skips watches for other players, disarmed ones, or ones whose window has passed; now
            // equal to until still counts.
            if (!watch.player.equals(player.getUUID()) || !watch.armed || now > watch.until) continue;
            // A take is inferred from an item on the cursor while the menu is open.
            if (player.containerMenu.getCarried().isEmpty()) continue;
            // Disarming first makes each armed window fire at most one alarm.
            watch.armed = false;
            FrontierGrudges.add(level, watch.home, player);
            alarmHome(level, watch.home, player, player.blockPosition());
        }
    }

    /**
     * Ends the contract (expires 0, mode "betrayed"), charges the breach fine and messages its
     * amount to the player. The grudge goes to originHome when set, otherwise to homeKey.
     */
    private static void betray(ServerLevel level, Mob mob, FrontierState.FrontierMob data, ServerPlayer player) {
        data.betrayed(true);
        data.expires(0L);
        data.mode("betrayed");
        FrontierState.setMob(mob, data);
        String home = data.originHome().isEmpty() ? data.homeKey() : data.originHome();
        FrontierGrudges.add(level, home, player);
        int amount = FrontierDebt.sourceAmount("hire_breach_fine", 25);
        FrontierDebt.charge(player, amount, "hire_breach_fine");
        player.sendSystemMessage(Component.translatable("frontier.mineversity.hire.betrayal", amount));
    }

    private static void alarm(ServerLevel level, Mob mob, ServerPlayer player) {
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data != null) alarmHome(level, data.homeKey(), player, mob.blockPosition());
    }

    /**
     * Public entry that records the grudge and raises the home in the same way as the internal
     * hooks.
     */
    public static void guardAttack(ServerLevel level, String home, ServerPlayer player, BlockPos pos) {
        FrontierGrudges.add(level, home, player);
        alarmHome(level, home, player, pos);
    }
    /**
     * Targets at once within 24 blocks, queues the wider repaint 60 ticks later, then announces
     * it. A bandit site announces and rings its own bell only if claim succeeds for this player
     * and home with a 100-tick argument. Any other home gets the guard message and the nearest
     * alarm bell.
     */
    private static void alarmHome(ServerLevel level, String home, ServerPlayer player, BlockPos pos) {
        if (home == null || home.isEmpty()) return;
        paint(level, home, player, 24.0D);
        PENDING.add(new Pending(level, home, player.getUUID(), level.getGameTime() + 60L));
        // 도적 소굴은 알람을 선점했을 때만 알리고 소굴의 종을 울린다.
        if (FrontierBanditSites.isBanditSite(home)) {
            if (FrontierBanditSites.claim(level, player, home, 100L)) {
                player.sendSystemMessage(Component.translatable("frontier.mineversity.bandit_site.alarm"));
                FrontierBanditSites.ring(level, pos, home);
            }
            // Bandit sites return here, so they never also ring the generic nearest bell.
            return;
        }
        player.sendSystemMessage(Component.translatable("frontier.mineversity.guard.alarm"));
        ring(level, pos);
    }

    /** 거점 주민이 플레이어를 노리게 하고, 도적 소굴이면 종도 울린다. */
    public static void raise(ServerLevel level, String home, ServerPlayer player, BlockPos pos, boolean message) {
        // Unlike alarmHome, this does one wide repaint with no delayed second pass and no grudge,
        // and it rings only for bandit sites.
        paint(level, home, player, 0.0D);
        if (FrontierBanditSites.isBanditSite(home)) {
            if (message) player.sendSystemMessage(Component.translatable("frontier.mineversity.bandit_site.alarm"));
            FrontierBanditSites.ring(level, pos, home);
        }
    }

    /** 도적 소굴 소속 몹과 얽힌 플레이어에 대해 그 소굴에 알람을 올린다. */
    public static void hurtByBandit(ServerPlayer player, Mob mob) {
        if (!(player.level() instanceof ServerLevel level)) return;
        FrontierState.FrontierMob data = FrontierState.mob(mob);
        if (data == null || !FrontierBanditSites.isBanditSite(data.homeKey())) return;
        alarm(level, mob, player);
    }

    private static void paint(ServerLevel level, String home, ServerPlayer player, double radius) {
        // With radius 0 or below the box reaches 128 blocks and the distance filter below is
        // skipped. A positive radius also drops mobs outside that true distance, since the box
        // corners reach farther.
        AABB box = radius <= 0 ? player.getBoundingBox().inflate(128.0D) : player.getBoundingBox().inflate(radius);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box, candidate -> home.equals(FrontierState.home(candidate)))) {
            if (radius > 0 && mob.distanceTo(player) > radius) continue;
            if (isHostileTo(mob, player)) mob.setTarget(player);
        }
    }

    /**
     * Searches a 33 by 15 by 33 block region, from 6 below to 8 above, for the closest alarm bell
     * by squared distance; ties keep the first found. Unloaded chunks are skipped so the scan does
     * not load them.
     */
    private static void ring(ServerLevel level, BlockPos pos) {
        BlockPos best = null;
        double distance = Double.MAX_VALUE;
        for (int x = -16; x <= 16; x++) for (int y = -6; y <= 8; y++) for (int z = -16; z <= 16; z++) {
            BlockPos candidate = pos.offset(x, y, z);
            if (!level.hasChunkAt(candidate) || !level.getBlockState(candidate).is(FrontierTags.ALARM_BELLS)) continue;
            double next = candidate.distSqr(pos);
            if (next < distance) { distance = next; best = candidate; }
        }
        if (best == null) return;
        BlockState state = level.getBlockState(best);
        // A tagged block that is not a BellBlock still plays the bell sound below, only without
        // the ring animation.
        if (state.getBlock() instanceof BellBlock bell) bell.attemptToRing(level, best, Direction.UP);
        FrontierSounds.play(level, best.getX(), best.getY(), best.getZ(), "minecraft:block.bell.use", 1.0F);
    }

    private static void warn(ServerLevel level, ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("frontier.mineversity.guard.hands_off"));
        FrontierSounds.play(level, player.getX(), player.getY(), player.getZ(), "minecraft:entity.arrow.shoot", 0.6F);
    }
    /**
     * True when any guard of this home is within radius blocks of the player and has line of sight
     * to them.
     */
    private static boolean seen(ServerLevel level, String home, ServerPlayer player, int radius) {
        for (Mob guard : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(radius), candidate -> home.equals(FrontierState.home(candidate)) && FrontierState.isGuard(candidate))) {
            if (guard.distanceTo(player) <= radius && guard.hasLineOfSight(player)) return true;
        }
        return false;
    }
    private static boolean insideHome(ServerLevel level, String home, BlockPos pos) {
        FrontierPopulation.Ledger ledger = FrontierPopulation.get(level.getServer()).ledgerAt(level, pos);
        // Requires the ledger under pos to belong to this exact home and to contain pos.
        return ledger != null && home.equals(FrontierPopulation.homeKey(ledger)) && contains(ledger, pos);
    }
    private static boolean contains(FrontierPopulation.Ledger ledger, BlockPos pos) {
        // All six bounds are inclusive, so a position on the box edge counts as inside.
        return pos.getX() >= ledger.minX() && pos.getX() <= ledger.maxX()
                && pos.getY() >= ledger.minY() && pos.getY() <= ledger.maxY()
                && pos.getZ() >= ledger.minZ() && pos.getZ() <= ledger.maxZ();
    }
    /**
     * Returns the existing watch for this player and home, or adds a fresh one with zero breaks
     * and disarmed.
     */
    private static Watch watch(UUID player, String home) {
        for (Watch watch : WATCHES) if (watch.player.equals(player) && watch.home.equals(home)) return watch;
        Watch watch = new Watch(player, home); WATCHES.add(watch); return watch;
    }
    /**
     * A malformed UUID string yields null instead of throwing.
     */
    private static UUID parse(String text) { try { return UUID.fromString(text); } catch (IllegalArgumentException ignored) { return null; } }
    /**
     * A repaint due at game tick when, aimed at one player for one home in one level.
     */
    private static final class Pending {
        private final ServerLevel level; private final String home; private final UUID player; private final long when;
        private Pending(ServerLevel level, String home, UUID player, long when) { this.level = level; this.home = home; this.player = player; this.when = when; }
    }
    /**
     * breaks counts seen block breaks; until and armed bound the take window opened by onUse.
     */
    private static final class Watch {
        private final UUID player; private final String home; private int breaks; private long until; private boolean armed;
        private Watch(UUID player, String home) { this.player = player; this.home = home; }
    }

    public static final class Sounds {
        private Sounds() {}
    }
}
