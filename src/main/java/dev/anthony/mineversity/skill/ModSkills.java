/*
 * Runs the player's selected active skill and keeps skill cooldowns, which are stored as integer
 * tick counts in the player's LoreData flags under keys built by cooldownKey. useActive checks
 * that the skill is known and not cooling, then hands it to toggle, race or storage handlers or to
 * cast, which spends mana, runs the effect and calls startCooldown. tickCooldowns must run once
 * per server tick to count those values down and announce readiness. Each change to LoreData is
 * written back with LoreService.save, so the flag writes here follow a get-modify-save pattern.
 */
package dev.anthony.mineversity.skill;

import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.Chrono;
import dev.anthony.mineversity.lore.LoreData;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.menu.MagicStorage;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Skill behaviour for the <b>selected active skill</b>: casting (mana cost, cooldown, effect),
 * cooldown ticking, and a few hooks ({@link #tryUnlockMeditate}, {@link #tryUnlockCastAwayEvil},
 * {@link #adjustHit}).
 */
public final class ModSkills {
    /**
     * Base skill ids have no namespace, while the faith skills below use the "mineversity:"
     * prefix; cooldownKey and displayName handle both forms.
     */
    public static final String DASH = "dash";
    public static final String CRITICAL_FOCUS = "critical_focus";
    public static final String SKY_STEP = "sky_step";
    // Magic
    public static final String MEDITATE = "mineversity:meditate";
    // Divine
    public static final String CAST_AWAY_EVIL = "mineversity:cast_away_evil";
    /**
     * Debug Pulse is not in TIMED and goes through no cast call, so it has no cooldown and pays
     * its own mana.
     */
    public static final String DEBUG_PULSE = "mineversity:debug_pulse";
    public static final int DEBUG_COST = 5;

    // Cooldowns, in ticks.
    private static final int DASH_COOLDOWN = 20 * 20;
    /**
     * 20 * 20 = 400 ticks, which is 20 seconds at 20 ticks per second.
     */
    private static final int SKY_STEP_COOLDOWN = 20 * 20;
    private static final int CRITICAL_FOCUS_COOLDOWN = 40 * 20;
    /**
     * 600 * 20 = 12000 ticks, which is ten minutes.
     */
    private static final int MEDITATE_COOLDOWN = 600 * 20;
    private static final int CAST_AWAY_EVIL_COOLDOWN = 60 * 20;

    /**
     * Flag set by armCritical and consumed by the next positive hit in adjustHit.
     */
    private static final String ARMED = "critical_focus_armed";
    /** Upward velocity Sky Step sets. */
    private static final double SKY_VELOCITY = 0.91;

    private ModSkills() {
    }

    /**
     * Activates the selected skill, enforcing its cooldown; toggle, race and container skills are
     * handed to their own handlers.
     */
    public static void useActive(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        String skill = data.activeSkill();
        if (skill == null || skill.isEmpty() || !data.knows(skill)) {
            player.sendSystemMessage(Component.translatable("skill.mineversity.none"), true);
            return;
        }
        // The cooldown check comes before every dispatch below, so any skill with a positive cd_
        // flag is blocked, including toggle and race skills.
        int cooldown = cooldownTicks(data, skill);
        if (cooldown > 0) {
            action(player, displayName(skill) + " ready in " + secondsLeft(cooldown) + "s");
            return;
        }
        if (ToggleSkills.isToggle(skill)) {
            ToggleSkills.use(player, skill);
            return;
        }
        // Race actives are handled by RaceSkills.
        if (RaceSkills.use(player, skill)) {
            return;
        }
        // Magic Storage opens a menu instead of casting an effect.
        if (FaithSkills.MAGIC_STORAGE.equals(skill)) {
            MagicStorage.open(player);
            return;
        }
        switch (skill) {
            case DASH -> cast(player, DASH, 10, DASH_COOLDOWN, () -> dash(player));
            case SKY_STEP -> cast(player, SKY_STEP, 12, SKY_STEP_COOLDOWN, () -> skyStep(player));
            case CRITICAL_FOCUS -> cast(player, CRITICAL_FOCUS, 15, CRITICAL_FOCUS_COOLDOWN, () -> armCritical(player));
            case MEDITATE -> cast(player, MEDITATE, 200, MEDITATE_COOLDOWN, () -> meditate(player));
            case CAST_AWAY_EVIL -> cast(player, CAST_AWAY_EVIL, 20, CAST_AWAY_EVIL_COOLDOWN,
                    () -> castAwayEvil(player));
            case DEBUG_PULSE -> debugPulse(player);
            default -> player.sendSystemMessage(Component.translatable("skill.mineversity.none"), true);
        }
    }

    /** Counts down all cooldowns by one tick. */
    public static void tickCooldowns(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        String active = data.activeSkill();
        boolean changed = false;
        String ready = null;
        // TIMED also includes RaceSkills.TIMED, so race cooldowns count down here too.
        for (String skill : TIMED) {
            int ticks = cooldownTicks(data, skill);
            if (ticks <= 0) continue;
            ticks--;
            data.flags().putInt(cooldownKey(skill), ticks);
            changed = true;
            if (skill.equals(active)) {
                if (ticks == 0) {
                    ready = displayName(skill);
                } else if (ticks % 20 == 0) {
                    action(player, displayName(skill) + " ready in " + (ticks / 20) + "s");
                }
            }
        }
        // Data is saved once after all decrements, and only if at least one value changed.
        if (changed) LoreService.save(player, data);
        if (ready != null) action(player, ready + " is ready.");
        // Toggle-skill bookkeeping and unlocks.
        ToggleSkills.tick(player);
        ToggleSkills.tryUnlock(player);
    }

    /** Whether any timed skill is on cooldown. */
    public static boolean cooling(LoreData data) {
        for (String skill : TIMED) {
            if (cooldownTicks(data, skill) > 0) return true;
        }
        return false;
    }

    /**
     * Sends an action-bar message naming one skill and its seconds remaining -- the selected skill
     * preferred, else any cooling one.
     */
    public static void announceCooling(ServerPlayer player, LoreData data) {
        String skill = data.activeSkill();
        // This holds ticks despite its name; secondsLeft converts it when printing.
        int seconds = cooldownTicks(data, skill);
        if (seconds <= 0) {
            for (String candidate : TIMED) {
                int ticks = cooldownTicks(data, candidate);
                if (ticks > 0) { skill = candidate; seconds = ticks; break; }
            }
        }
        if (seconds <= 0 || skill == null || skill.isEmpty()) return;
        action(player, displayName(skill) + " ready in " + (secondsLeft(seconds) + "s"));
    }

    /** Grants {@code meditate} to a magic-faith player holding at least 200 mana. */
    public static void tryUnlockMeditate(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        // The negated less-than means mana of 200 or more.
        if (!(data.mana() < 200) && "magic".equals(data.faith())
                && !data.knows(MEDITATE)) LoreService.grantSkill(player, MEDITATE);
    }

    /** Grants Cast Away Evil to a divine-faith player with at least 50 faith points. */
    public static void tryUnlockCastAwayEvil(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        if ("divine".equals(data.faith()) && data.faithPoints() >= 50
                && !data.knows(CAST_AWAY_EVIL)) LoreService.grantSkill(player, CAST_AWAY_EVIL);
    }

    /** Critical Focus: multiplies the next hit while armed. */
    public static float adjustHit(LivingEntity attacker, float amount) {
        if (!(attacker instanceof ServerPlayer player) || amount <= 0) return amount;
        LoreData data = LoreService.get(player);
        if (!data.flags().getBooleanOr(ARMED, false)) return amount;
        data.flags().putBoolean(ARMED, false);
        LoreService.save(player, data);
        // The hit is multiplied once; for example 8 damage becomes 14, and the flag has already
        // been cleared and saved.
        return amount * 1.75f;
    }

    /** Human-readable name for a skill id. */
    public static String displayName(String id) {
        String special = SkillNames.special(id);
        if (special != null) return special;
        if (id == null || id.isEmpty()) return "";
        // For example "mineversity:cast_away_evil" keeps "cast_away_evil" and becomes "Cast Away
        // Evil"; "sky_step" becomes "Sky Step".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) out.append(word.substring(1));
        }
        return out.toString();
    }

    /** Spends mana (if any), runs the effect, starts the cooldown — or reports why not. */
    public static void cast(ServerPlayer player, String skill, double cost, int cooldown, Runnable effect) {
        // If the mana cannot be spent, neither the effect nor the cooldown happens.
        if (cost > 0 && !LoreService.spendMana(player, cost)) {
            player.sendSystemMessage(Component.translatable("skill.mineversity.mana"), true);
            return;
        }
        effect.run();
        if (cooldown > 0) {
            startCooldown(player, skill, cooldown);
        }
    }

    /**
     * Starts a skill's cooldown from a base tick length, scaled by the player's Chrono
     * multiplier, and reports it on the action bar.
     */
    public static void startCooldown(ServerPlayer player, String skill, int baseTicks) {
        // The stored value is the Chrono-scaled length, so tickCooldowns counts down from that,
        // not from baseTicks.
        int ticks = Chrono.scale(player, baseTicks);
        LoreData data = LoreService.get(player);
        data.flags().putInt(cooldownKey(skill), ticks);
        LoreService.save(player, data);
        // Floor division is used here; secondsLeft elsewhere rounds up.
        action(player, displayName(skill) + " ready in " + (ticks / 20) + "s");
    }

    // --- Effects ------------------------------------------------------------------------

    private static void dash(ServerPlayer player) {
        Vec3 direction = player.getLookAngle();
        // A near-zero look vector cannot be normalized, so the dash does nothing.
        if (direction.lengthSqr() < 1.0e-8) return;
        direction = direction.normalize();
        // nextInt(3) yields 0 to 2, so the leap is 4, 5 or 6 blocks.
        double distance = 4.0 + player.getRandom().nextInt(3); // leap several blocks, 4..6

        // Clamp against solid blocks exactly like movement does (collideBoundingBox + getEntityCollisions).
        Vec3 move = direction.scale(distance);
        AABB box = player.getBoundingBox();
        // Only the box swept along the whole move is checked, so the collision shapes cover the
        // full path.
        List<VoxelShape> blockers = player.level().getEntityCollisions(player, box.expandTowards(move));
        // The move is cut short where it would enter a collision, so the teleport stops at the
        // first blocker.
        Vec3 allowed = Entity.collideBoundingBox(player, move, box, player.level(), blockers);
        if (allowed.lengthSqr() > 1.0e-8) {
            player.teleportTo(player.getX() + allowed.x, player.getY() + allowed.y, player.getZ() + allowed.z);
        }
        // Fall distance is reset and Speed applied even when no teleport happened.
        player.resetFallDistance();
        // 100 ticks is five seconds of Speed I.
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 100, 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0f, 1.15f);
    }

    /** Sets upward velocity, syncs it to the client and grants 3s of slow falling. */
    private static void skyStep(ServerPlayer player) {
        Vec3 velocity = player.getDeltaMovement();
        player.setDeltaMovement(velocity.x, SKY_VELOCITY, velocity.z);
        // This flag sends the server-set velocity to the client.
        player.syncVelocity = true;
        player.resetFallDistance();
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BREEZE_JUMP,
                SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    private static void armCritical(ServerPlayer player) {
        LoreData data = LoreService.get(player);
        // This arms Critical Focus; it has no effect until adjustHit sees the flag on an outgoing
        // hit.
        data.flags().putBoolean(ARMED, true);
        LoreService.save(player, data);
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    private static void meditate(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(ModEffects.HEAVY, 200, 0));  // Heavy, 10s
        player.addEffect(new MobEffectInstance(ModEffects.WEIGHT, 200, 0)); // Weight, 10s
        player.giveExperiencePoints(500);
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    private static void castAwayEvil(ServerPlayer player) {
        // 200 ticks is ten seconds of Blessed.
        player.addEffect(new MobEffectInstance(ModEffects.BLESSED, 200, 0));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Debug Pulse: costs mana and plays a chime with end-rod particles. */
    private static void debugPulse(ServerPlayer player) {
        if (!LoreService.spendMana(player, DEBUG_COST)) {
            player.sendSystemMessage(Component.translatable("skill.mineversity.mana"), true);
            return;
        }
        ServerLevel level = player.level();
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        // 16 end-rod particles are spawned one block above the feet, spread 0.4, 0.6 and 0.4 on
        // each axis, with speed 0.02.
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                16, 0.4, 0.6, 0.4, 0.02);
        player.sendSystemMessage(Component.translatable("skill.mineversity.debug_pulse"), true);
    }

    /**
     * The five constants above are compile-time constants, so this list sees their values even
     * though it is declared last.
     */
    private static final List<String> TIMED = Stream.concat(Stream.of(DASH, SKY_STEP, CRITICAL_FOCUS,
            MEDITATE, CAST_AWAY_EVIL), RaceSkills.TIMED.stream()).toList();

    private static int cooldownTicks(LoreData data, String skill) {
        // A null or empty skill (no selection) reads as not cooling.
        if (skill == null || skill.isEmpty()) return 0;
        return data.flags().getIntOr(cooldownKey(skill), 0);
    }

    private static String cooldownKey(String skill) {
        // Colons are replaced, so "mineversity:meditate" is stored as "cd_mineversity_meditate".
        return "cd_" + skill.replace(':', '_');
    }

    private static int secondsLeft(int ticks) {
        // This rounds up to whole seconds: 1 to 20 ticks give 1, and 21 gives 2.
        return (ticks + 19) / 20;
    }

    private static void action(ServerPlayer player, String message) {
        // The true argument sends the message to the action bar instead of chat.
        player.sendSystemMessage(Component.literal(message), true);
    }
}
