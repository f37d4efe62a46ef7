/*
 * Holds server-side state for a set of music-themed weapons, mobs and world features in static
 * lists and maps, keyed by player or target UUID and by dimension. tick runs once per player per
 * server tick. The first such call in a level on a given game tick also runs world(), which prunes
 * old notes, expands tremor rings and drains echo. The public entry points record or spend that
 * state and deal damage through shared ray, nearest-target and particle-line helpers. swing must
 * run before the hit's damage reaches afterDamage, because swing arms the burst that afterDamage
 * spends.
 */
package dev.anthony.mineversity.cantara;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.planet.ChoirglassListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared plumbing for the Cantara line: heard notes, Loam echo, the glaive rhythm,
 * chord shots, and the warden-blade beam.
 */
public final class CantaraPlay {

    /**
     * A private constructor, because the class holds only static state and static helpers.
     */
    private CantaraPlay() {
    }

    /**
     * swing adds the stacking attack modifier under this id, and tick and afterDamage remove it by
     * the same id, so at most one rhythm modifier is ever present.
     */
    private static final Identifier RHYTHM_ID = Mineversity.id("glaive_rhythm");
    /**
     * tunePitch removes any modifier under this id before adding one, so Perfect Pitch never
     * stacks on itself.
     */
    private static final Identifier PITCH_ID = Mineversity.id("perk/perfect_pitch");
    /**
     * beam() resolves this damage type and falls back to an ordinary player-attack source if the
     * lookup throws.
     */
    private static final ResourceKey<DamageType> BEAM =
            ResourceKey.create(Registries.DAMAGE_TYPE, Mineversity.id("beam"));

    // A note played at a position, kept briefly so listeners can find it.
    public record Heard(ResourceKey<Level> dimension, BlockPos pos, int note, long time) {
    }

    /**
     * Holds notes from every dimension. world() drops entries older than 200 ticks from its own
     * level, so notesNear sees at most about ten seconds of history.
     */
    private static final List<Heard> NOTES = new ArrayList<>();
    /**
     * Rings wait here until their start tick, then expand each tick until world() removes them
     * once the radius passes max.
     */
    private static final List<Ring> RINGS = new ArrayList<>();
    /**
     * Pads are unique by dimension plus center, and clearPad is the only way to remove one.
     */
    private static final List<Pad> PADS = new ArrayList<>();

    // Game time of each player's last played note.
    private static final Map<UUID, Long> LAST_NOTE = new HashMap<>();
    private static final Map<UUID, Echo> ECHO = new HashMap<>();
    /**
     * Keyed by the target's UUID rather than the attacker's, so hits from different players add to
     * the same stack.
     */
    private static final Map<UUID, Stack> STACKS = new HashMap<>();
    private static final Map<UUID, Rhythm> RHYTHM = new HashMap<>();

    /**
     * Records the game time at which world() last ran for each dimension. tick compares against it
     * so the simulation runs once per level per tick.
     */
    private static final Map<ResourceKey<Level>, Long> SHARED = new HashMap<>();

    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();

        // Once per level, not once per player: the world simulation has a single
        // home so a crowd can't multiply it.
        if (SHARED.getOrDefault(level.dimension(), -1L) != now) {
            // The time is stored before world runs, so every later player in this level on the
            // same tick skips it. The -1 default lets the first call ever go through.
            SHARED.put(level.dimension(), now);
            world(level, now);
        }
        // Instrument charge regeneration.
        CantaraItems.regen(player);

        // Perfect Pitch only holds while the attack is fully charged.
        var marks = player.getAttached(ModAttachments.LOAM);
        // Re-checked every tick, so the bonus switches on and off as the attack cooldown refills
        // below and above 0.99. tunePitch replaces the modifier, so repeated calls never add a
        // second copy.
        if (marks != null && marks.pitch()) {
            tunePitch(player, player.getAttackStrengthScale(0f) >= 0.99f);
        }

        // Chord fragments don't despawn.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(24))) {
            // Only the id's path is compared, so an item called chord_fragment in any namespace
            // matches.
            Identifier key = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getKey(drop.getItem().getItem());
            if (key != null && "chord_fragment".equals(key.getPath())) {
                // Only drops inside some player's 24-block box are reached. Drops farther from
                // every player keep their normal lifetime.
                drop.setUnlimitedLifetime();
            }
        }

        // The rhythm bonus ends with its 20-tick window, whatever is held.
        Rhythm lapsed = RHYTHM.get(player.getUUID());
        // Example: with a last swing at tick 100, the bonus holds through tick 120 and is removed
        // from tick 121 on. The Rhythm entry itself stays in the map.
        if (lapsed != null && now - lapsed.last > 20) {
            AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack != null) attack.removeModifier(RHYTHM_ID);
        }

        // The glaive's model frame follows its rhythm stacks.
        ItemStack hand = player.getMainHandItem();
        // CantaraItems.GLAIVE is checked so the model frame is written only on that item.
        if (hand.is(CantaraItems.GLAIVE)) {
            Rhythm rhythm = RHYTHM.get(player.getUUID());
            // Stacks past the 20-tick window count as zero, which matches the modifier removal
            // above.
            int stacks = rhythm != null && now - rhythm.last <= 20 ? rhythm.stacks : 0;
            // 0–1 stacks give frame 0, 2–3 give 0.5, and 4–5 give 1, since swing caps stacks at 5.
            float frame = stacks >= 4 ? 1f : stacks >= 2 ? 0.5f : 0f;
            // Rewritten every tick the glaive is held, even when the frame is unchanged. Only the
            // float list carries data.
            hand.set(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA,
                    new net.minecraft.world.item.component.CustomModelData(
                            java.util.List.of(frame), java.util.List.of(),
                            java.util.List.of(), java.util.List.of()));
        }
    }

    // ---- heard notes ----

    public static void note(Player player, BlockPos pos, int value) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // The position is made immutable because a caller may pass a mutable position it keeps
        // reusing.
        NOTES.add(new Heard(level.dimension(), pos.immutable(), value, level.getGameTime()));
        // LAST_NOTE is never pruned, so notePlayer filters its entries by age instead.
        LAST_NOTE.put(player.getUUID(), level.getGameTime());
    }

    /**
     * Returns notes from this level that are strictly newer than since and whose block center lies
     * within radius of at. Squared distances avoid a square root, and the fresh list keeps
     * insertion order, oldest first.
     */
    public static List<Heard> notesNear(ServerLevel level, Vec3 at, double radius, long since) {
        List<Heard> out = new ArrayList<>();
        for (Heard heard : NOTES) {
            if (heard.dimension.equals(level.dimension()) && heard.time > since
                    && heard.pos.distToCenterSqr(at) <= radius * radius) out.add(heard);
        }
        return out;
    }

    /** The nearest player who played a note within the given ticks. */
    public static Player notePlayer(ServerLevel level, Vec3 at, double radius, int withinTicks) {
        // Starting bestDist at radius squared makes the radius an inclusive bound. The result is
        // null when no player qualifies.
        long now = level.getGameTime();
        Player best = null;
        double bestDist = radius * radius;
        for (ServerPlayer player : level.players()) {
            Long last = LAST_NOTE.get(player.getUUID());
            // Example: a note at tick 95 with now at 100 and withinTicks 5 gives 5 > 5, which is
            // false, so that player still counts.
            if (last == null || now - last > withinTicks) continue;
            double d = player.distanceToSqr(at);
            // The comparison is <=, so on equal distance the later player in level.players() wins.
            if (d <= bestDist) {
                best = player;
                bestDist = d;
            }
        }
        return best;
    }

    // ---- Loam echo ----

    private static final class Echo {
        private int amount;
        private long until;
    }

    /**
     * Each bump adds to the stored total with no cap and pushes expiry to 80 ticks from now.
     */
    public static void bumpEcho(ServerPlayer player, int amount) {
        Echo echo = ECHO.computeIfAbsent(player.getUUID(), k -> new Echo());
        echo.amount += amount;
        echo.until = player.level().getGameTime() + 80;
    }

    public static int echoOf(ServerPlayer player) {
        Echo echo = ECHO.get(player.getUUID());
        // Returns zero once expiry has passed; otherwise it returns the stored amount, which
        // world() wears down over time.
        if (echo == null || player.level().getGameTime() > echo.until) return 0;
        return echo.amount;
    }

    /** Shows the player's current echo on the action bar. */
    public static void showEcho(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("Echo " + echoOf(player)), true);
    }

    /** The nearest loud source in reach: an echoing player or a resonating listener. */
    public static Vec3 loudest(ServerLevel level, Vec3 at, double radius) {
        // Shares one running best across players and choirglass listeners, so the nearest source
        // of either kind wins. The result is null if there is none.
        Vec3 best = null;
        double bestDist = radius * radius;
        for (ServerPlayer player : level.players()) {
            // A player needs an echo of at least 2 to count as loud.
            if (echoOf(player) < 2) continue;
            double d = player.distanceToSqr(at);
            // Strict <, so a source at exactly the radius is excluded, unlike in notePlayer.
            if (d < bestDist) {
                bestDist = d;
                best = player.position();
            }
        }
        // A resonating choirglass listener also draws it.
        int reach = (int) radius;
        // Samples every fourth block in x and z out to the truncated radius, in only three layers:
        // y offsets −4, 0 and 4. Example: radius 10 gives offsets −10, −6, −2, 2, 6, 10, so 6×3×6
        // = 108 block-entity lookups.
        for (int x = -reach; x <= reach; x += 4)
            for (int y = -4; y <= 4; y += 4)
                for (int z = -reach; z <= reach; z += 4) {
                    BlockPos pos = BlockPos.containing(at).offset(x, y, z);
                    if (!(level.getBlockEntity(pos) instanceof ChoirglassListener listener)) continue;
                    // Only listeners with a resonance of 3 or more count.
                    if (listener.resonance() < 3) continue;
                    double d = pos.distToCenterSqr(at);
                    if (d < bestDist) {
                        bestDist = d;
                        best = Vec3.atCenterOf(pos);
                    }
                }
        return best;
    }

    // ---- resonance ----

    private static final class Stack {
        private int count;
        private long until;
    }

    /** Five hits on the same target, each within eight seconds of the last, shatter the stack. */
    public static void resonance(ServerLevel level, LivingEntity target, float burst,
                                 int slownessTicks) {
        // Example: hits at ticks 0, 100, 200, 300 and 400 each land within 160 ticks of the
        // previous one, so the fifth triggers the burst. A hit at tick 170 after one at tick 0
        // finds the stack expired and restarts at 1.
        long now = level.getGameTime();
        Stack stack = STACKS.computeIfAbsent(target.getUUID(), k -> new Stack());
        if (stack.until < now) stack.count = 0;
        stack.count++;
        stack.until = now + 160;
        if (stack.count < 5) return;

        // The counter clears on a burst, so the next hit begins a new stack at 1. The map entry
        // stays.
        stack.count = 0;
        target.hurtServer(level, level.damageSources().magic(), burst);
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slownessTicks, 0));
        level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.HOSTILE, 1f, 1.4f);
    }

    // ---- the glaive rhythm ----

    private static final class Rhythm {
        private int stacks;
        /**
         * Starting at -100 puts the first swing outside the 20-tick window, so it always begins at
         * one stack.
         */
        private long last = -100;
        private boolean burst;
    }

    public static void swing(ServerPlayer player, Entity target) {
        ItemStack held = player.getMainHandItem();
        // Only a glaive in the main hand striking a living target counts.
        if (!held.is(CantaraItems.GLAIVE) || !(target instanceof LivingEntity)) return;
        long now = player.level().getGameTime();
        Rhythm rhythm = RHYTHM.computeIfAbsent(player.getUUID(), k -> new Rhythm());
        // Example: swings at ticks 0, 15, 30, 45 and 60 give 1, 2, 3, 4 and 5 stacks, and a sixth
        // at 75 stays at 5. A swing 21 ticks after the previous one drops back to 1.
        rhythm.stacks = now - rhythm.last <= 20 ? Math.min(5, rhythm.stacks + 1) : 1;
        rhythm.last = now;

        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            // The old modifier is removed first so the bonus always matches the current stack
            // count.
            attack.removeModifier(RHYTHM_ID);
            // ADD_MULTIPLIED_BASE adds 10% of base attack for each stack beyond the first, so 2
            // stacks give +10% and 5 give +40%.
            if (rhythm.stacks > 1)
                attack.addTransientModifier(new AttributeModifier(RHYTHM_ID,
                        0.1 * (rhythm.stacks - 1), AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // Perfect Pitch applies only to a fully charged swing.
        var ladderMarks = player.getAttached(ModAttachments.LOAM);
        // Also removes the modifier when the swing isn't fully charged or the player lacks the
        // pitch mark, overriding whatever tick or applyPitch set.
        tunePitch(player, ladderMarks != null && ladderMarks.pitch()
                && player.getAttackStrengthScale(0f) >= 0.99f);

        // The chime pitch runs from 0.75 at one stack to 1.35 at five.
        if (player.level() instanceof ServerLevel level) {
            // The chime's pitch climbs with the stacks.
            level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(),
                    SoundSource.PLAYERS, 0.5f, 0.6f + rhythm.stacks * 0.15f);
        }
        // The burst stays armed until a later damage event by this player spends it. A swing that
        // falls back below five stacks disarms it.
        rhythm.burst = rhythm.stacks >= 5;
    }

    /** Hook this to the player's damage application; spends the burst if it landed. */
    public static void afterDamage(LivingEntity victim, DamageSource source, float amount) {
        // Any damage credited to a player with an armed burst spends it, not only glaive melee.
        if (source.getEntity() instanceof ServerPlayer player) {
            Rhythm rhythm = RHYTHM.get(player.getUUID());
            if (rhythm != null && rhythm.burst && player.level() instanceof ServerLevel level) {
                rhythm.burst = false;
                // Stacks go to zero but last is kept, so a swing inside the window climbs from
                // min(5, 0 + 1) = 1.
                rhythm.stacks = 0;
                // The victim stands at the center, so the 16-damage, radius-4 shockwave hits it
                // too. burst is already cleared, so shockwave hits routed back into this method
                // cannot trigger another one.
                shockwave(level, victim.position(), player, 16f, 4.0);
                AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
                // The bonus is dropped at once rather than waiting for tick to see the window
                // lapse.
                if (attack != null) attack.removeModifier(RHYTHM_ID);
                level.playSound(null, victim.blockPosition(),
                        SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 0.8f);
            }
        }

        // The Mantle reflects part of indirect damage back to its source.
        if (DEPTH <= 0 && victim instanceof ServerPlayer player
                && victim.level() instanceof ServerLevel level) {
            // This return ends the whole method. The burst handling above has already run by then.
            if (!CantaraItems.mantle(player)) return;
            // Only hits where the direct entity (e.g. a projectile) differs from the attacker.
            Entity direct = source.getDirectEntity();
            Entity owner = source.getEntity();
            // Requires a living owner and a non-null direct entity that differs from the owner, so
            // melee is excluded. Example: a skeleton's arrow has the arrow as direct entity and
            // the skeleton as owner, so it is reflected.
            if (!(owner instanceof LivingEntity attacker) || direct == null || direct == attacker) return;
            // DEPTH guards against reflecting the reflected damage.
            DEPTH++;
            // Example: a 20-damage hit reflects 3. DEPTH is raised around this call, so any nested
            // call to afterDamage skips the reflection step.
            attacker.hurtServer(level, level.damageSources().playerAttack(player), amount * 0.15f);
            DEPTH--;
        }
    }

    /**
     * A single counter shared by all players. It is zero whenever no reflection is in progress.
     */
    private static int DEPTH;

    // ---- Perfect Pitch ----

    public static void applyPitch(ServerPlayer player) {
        // Forces the bonus on regardless of charge. tick re-evaluates it only for players carrying
        // the pitch mark, and swing re-evaluates it on each glaive hit.
        tunePitch(player, true);
    }

    private static void tunePitch(ServerPlayer player, boolean on) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) return;
        // Removing first avoids adding a second modifier with the same id.
        attack.removeModifier(PITCH_ID);
        if (on) {
            // Adds 6% of base attack damage.
            attack.addTransientModifier(new AttributeModifier(PITCH_ID, 0.06,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Applies the same 6% to damage that doesn't go through the attack attribute, such as shots
     * and beams. It requires only the mark, not a full charge. Example: 19 becomes 20.14.
     */
    public static float pitched(Entity owner, float damage) {
        if (owner instanceof ServerPlayer player) {
            var marks = player.getAttached(ModAttachments.LOAM);
            if (marks != null && marks.pitch()) return damage * 1.06f;
        }
        return damage;
    }

    public static boolean onBeat(ServerLevel level, int period, int window) {
        // floorMod keeps beat in 0..period-1. Example: period 20 with window 2 is true for beats
        // 0, 1, 2, 18 and 19, which is 5 ticks of every 20.
        long beat = Math.floorMod(level.getGameTime(), period);
        return beat <= window || beat >= period - window;
    }

    // ---- chord shots ----

    /** The major chord: a volley of three notes. */
    public static void cast(ServerLevel level, ServerPlayer player, boolean inTime) {
        // 10.5 damage when in time, 7 otherwise, before the pitch multiplier.
        float damage = pitched(player, inTime ? 10.5f : 7f);
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Three notes in a slight fan around the look direction.
        for (int i = 0; i < 3; i++) {
            // Adds fixed world-space offsets of −1, 0 and 1 times (0.08, 0.04, 0) to the look
            // vector, then normalizes and scales to speed 0.85. The middle note flies straight
            // along the look.
            Vec3 dir = look.add((i - 1) * 0.08, (i - 1) * 0.04, 0).normalize().scale(0.85);
            CantaraShot.note(level, player, start, dir, 0, damage, false, true, false);
        }
    }

    // ---- warden blade: the resonance beam ----

    /** The nearest living entity along the line of sight within range. */
    private static LivingEntity along(ServerLevel level, LivingEntity shooter, Vec3 start, Vec3 look,
                                      double range) {
        // bestDist starts at range, so the winner is the entity nearest along the line within that
        // distance.
        LivingEntity best = null;
        double bestDist = range;
        Vec3 end = start.add(look.normalize().scale(range));
        // The box between start and end, inflated by one block, serves only as a coarse filter.
        // The projection checks below decide what is actually hit.
        AABB sweep = new AABB(start, end).inflate(1.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep,
                le -> le != shooter && le.isAlive())) {
            Vec3 to = e.getEyePosition().subtract(start);
            // Projects the eye position onto the ray. A negative value means the entity is behind
            // the shooter.
            double along = to.dot(look.normalize());
            if (along < 0 || along > range) continue;
            // The perpendicular distance from the eye to the ray must be at most 0.9. Example: an
            // eye 10 blocks ahead and 0.5 off-axis is hit at along ≈ 10.
            double off = start.add(look.normalize().scale(along)).distanceTo(e.getEyePosition());
            if (off > 0.9) continue;
            if (along < bestDist) {
                bestDist = along;
                best = e;
            }
        }
        return best;
    }

    private static LivingEntity nearest(ServerLevel level, LivingEntity from, Vec3 at,
                                        List<LivingEntity> exclude, double radius) {
        LivingEntity best = null;
        // The query box is a cube, and the squared-distance check trims its corners. exclude lets
        // ray skip targets already in the chain.
        double bestDist = radius * radius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
                le -> le != from && le.isAlive() && !exclude.contains(le))) {
            double d = e.distanceToSqr(at);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    private static DamageSource beam(ServerLevel level, Player player) {
        try {
            // If the registry lacks this damage type, lookupOrThrow or getOrThrow throws, and the
            // catch returns an ordinary player-attack source instead.
            return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                    .getOrThrow(BEAM), player);
        } catch (RuntimeException ex) {
            return level.damageSources().playerAttack(player);
        }
    }

    private static void dust(ServerLevel level, Vec3 a, Vec3 b, int color) {
        Vec3 delta = b.subtract(a);
        // Roughly one particle per block of length, both ends included. A 12-block line gives 13
        // particles, and anything shorter than 1 block still gets its two endpoints.
        int steps = Math.max(1, (int) delta.length());
        for (int i = 0; i <= steps; i++) {
            Vec3 at = a.add(delta.scale(i / (double) steps));
            level.sendParticles(new DustParticleOptions(color, 1f), at.x, at.y, at.z, 1,
                    0.02, 0.02, 0.02, 0);
        }
    }

    // ---- warden blade: choir shards ----

    public static void blast(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Nothing happens unless WeaponHits.payCharge accepts the cost.
        if (!WeaponHits.payCharge(player, stack, 2, 30)) return;

        Vec3 origin = player.getEyePosition();
        Vec3 forward = player.getLookAngle();
        // The horizontal perpendicular to the look, formed by rotating its x and z by 90 degrees.
        Vec3 right = new Vec3(-forward.z, 0, forward.x).normalize();

        // Five shards across a fan thirty degrees wide.
        for (int i = 0; i < 5; i++) {
            // i from 0 to 4 gives angles of −15, −7.5, 0, 7.5 and 15 degrees.
            double angle = (i - 2) / 2.0 * Math.toRadians(15);
            Vec3 dir = forward.scale(Math.cos(angle)).add(right.scale(Math.sin(angle))).normalize();
            Vec3 end = origin.add(dir.scale(12.0));
            dust(level, origin, end, 0xFFB7F0FF);

            // An entity inside more than one shard's box can be caught by several shards in one
            // blast. Each catch deals damage and counts toward resonance.
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(origin, end).inflate(1.0), e -> e != player && e.isAlive())) {
                Vec3 rel = hit.getEyePosition().subtract(origin);
                double along = rel.dot(dir);
                if (along < 0 || along > 12) continue;
                // Uses a 0.8 off-axis tolerance, slightly tighter than along's 0.9.
                if (origin.add(dir.scale(along)).distanceTo(hit.getEyePosition()) > 0.8) continue;
                // Half damage beyond six blocks.
                float dmg = pitched(player, along <= 6 ? 4f : 2f);
                // Each catch deals 4 damage within six blocks and 2 beyond, before the pitch
                // multiplier.
                hit.hurtServer(level, beam(level, player), dmg);
                // Five such catches on one target, each within 160 ticks of the last, burst for 12
                // damage and 20 ticks of slowness.
                resonance(level, hit, 12f, 20);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 0.4f, 1.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    // ---- warden blade: the resonance beam ----

    public static void ray(ServerPlayer player, ItemStack stack) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // On cooldown, or when the charge can't be paid, the held use is cancelled. The cooldown
        // is set only after payment succeeds.
        if (player.getCooldowns().isOnCooldown(stack)) { player.stopUsingItem(); return; }
        if (!WeaponHits.payCharge(player, stack, 3, 30)) { player.stopUsingItem(); return; }
        player.getCooldowns().addCooldown(stack, 15);

        Vec3 origin = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        List<LivingEntity> struck = new ArrayList<>();
        // The primary target is searched up to 48 blocks along the look.
        LivingEntity primary = along(level, player, origin, look, 48);
        Vec3 tip = primary != null ? primary.position() : origin;
        if (primary != null) {
            struck.add(primary);
            // The beam chains to up to two more targets nearby.
            LivingEntity second = nearest(level, player, tip, struck, 8);
            if (second != null) {
                struck.add(second);
                LivingEntity third = nearest(level, player, second.position(), struck, 8);
                if (third != null) struck.add(third);
            }
        }

        // Each chained hit does 70% of the one before; a full chain of three makes them glow.
        float dmg = pitched(player, 19f);
        // Example: base 19 deals 19, 13.3 and 9.31 to a three-target chain. Glowing is added only
        // when all three are struck.
        Vec3 point = origin;
        for (int i = 0; i < struck.size(); i++) {
            LivingEntity e = struck.get(i);
            e.hurtServer(level, beam(level, player), dmg * (float) Math.pow(0.7, i));
            if (struck.size() == 3) e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));
            // Draws from the eye to the first target, then from each target to the next, so the
            // particles trace the chain.
            dust(level, point, e.getEyePosition(), 0xFFD4C8FF);
            point = e.getEyePosition();
        }
        // A miss draws the line it would have traced.
        if (struck.isEmpty()) dust(level, point, origin.add(look.scale(48)), 0xFFD4C8FF);
        // After a miss, point is still the eye position, so the line runs the full 48 blocks.
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.4f, 1.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.GUARDIAN_ATTACK,
                SoundSource.PLAYERS, 0.5f, 1.3f);
    }

    // ---- the sentinel, sending ----

    /** One sweep of its beam, through a line, across one reflector face if there is one. */
    public static void sentinelBeam(ServerLevel level, CantaraMob sentinel, LivingEntity target) {
        // The beam reaches at most 24 blocks, so a farther target is not reached. A gap under 0.1
        // is skipped because the direction can't be normalized.
        Vec3 from = sentinel.getEyePosition();
        Vec3 toward = target.getEyePosition();
        Vec3 delta = toward.subtract(from);
        double range = Math.min(24, delta.length());
        if (range < 0.1) return;
        Vec3 look = delta.normalize();

        // Clips against block colliders only and ignores fluids.
        BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(from,
                from.add(look.scale(range)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, sentinel));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? from.add(look.scale(range)) : hit.getLocation();

        // Hurts every living entity, the target included, whose eye lies within 0.8 of the segment
        // up to the block hit.
        hurtAlong(level, sentinel, from, end, 8f);
        dust(level, from, end, 0xFFE7D8FF);

        // Reflects once at most, and only off blocks in the REFLECTORS tag.
        if (hit.getType() == HitResult.Type.BLOCK
                && level.getBlockState(hit.getBlockPos()).is(CantaraMobs.REFLECTORS)) {
            // Mirrors the beam as look − 2(look·n)n, where n is the hit face's normal. Example: a
            // look of (1,0,0) striking a west face with n (−1,0,0) comes back as (−1,0,0).
            Vec3 mirrored = look.subtract(new Vec3(hit.getDirection().getStepX(),
                    hit.getDirection().getStepY(), hit.getDirection().getStepZ())
                    .scale(2 * look.dot(new Vec3(hit.getDirection().getStepX(),
                            hit.getDirection().getStepY(), hit.getDirection().getStepZ()))));
            // The reflected leg runs a fixed 16 blocks and is not clipped against blocks.
            Vec3 next = end.add(mirrored.scale(16));
            hurtAlong(level, sentinel, end, next, 8f);
            dust(level, end, next, 0xFFE7D8FF);
        }
        // Marks the first segment's end point, not the reflected leg's end.
        level.sendParticles(ParticleTypes.END_ROD, end.x, end.y, end.z, 6, 0.1, 0.1, 0.1, 0.01);
    }

    private static void hurtAlong(ServerLevel level, LivingEntity from, Vec3 a, Vec3 b, float dmg) {
        Vec3 delta = b.subtract(a);
        double range = delta.length();
        // A near-zero segment would divide by zero when normalized, so it is skipped.
        if (range < 0.01) return;
        Vec3 look = delta.scale(1 / range);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(a, b).inflate(0.8),
                le -> le != from && le.isAlive())) {
            Vec3 rel = e.getEyePosition().subtract(a);
            double along = rel.dot(look);
            if (along < 0 || along > range) continue;
            // Same projection test as along, with a 0.8 tolerance, using a mob-attack source from
            // the beam's owner.
            if (a.add(look.scale(along)).distanceTo(e.getEyePosition()) <= 0.8)
                e.hurtServer(level, level.damageSources().mobAttack(from), dmg);
        }
    }

    // ---- the tremor ring ----

    private static final class Ring {
        private ResourceKey<Level> dimension;
        private Vec3 center;
        private long start;
        private double speed;
        private double height;
        private float damage;
        private double max;
        private double radius;
        /**
         * UUIDs already struck by this ring, so each player is hit at most once per ring.
         */
        private final List<UUID> hit = new ArrayList<>();
    }

    public static void ring(ServerLevel level, Vec3 center, long delayTicks, double speed,
                            double height, float damage, double max) {
        Ring ring = new Ring();
        ring.dimension = level.dimension();
        ring.center = center;
        // The ring waits delayTicks before it starts. Its radius starts at 0 and grows by speed on
        // each tick after that.
        ring.start = level.getGameTime() + delayTicks;
        ring.speed = speed;
        ring.height = height;
        ring.damage = damage;
        ring.max = max;
        RINGS.add(ring);
    }

    // ---- harmony pads ----

    private static final class Pad {
        private ResourceKey<Level> dimension;
        private BlockPos center;
        private BlockPos controller;
        private int hits;
    }

    /**
     * A second watch on the same dimension and center is ignored, so the first controller is kept.
     */
    public static void watchPad(ServerLevel level, BlockPos center, BlockPos controller) {
        for (Pad existing : PADS)
            if (existing.dimension.equals(level.dimension()) && existing.center.equals(center)) return;
        Pad watched = new Pad();
        watched.dimension = level.dimension();
        watched.center = center.immutable();
        watched.controller = controller.immutable();
        PADS.add(watched);
    }

    public static int padHits(ServerLevel level, BlockPos center) {
        for (Pad existing : PADS)
            if (existing.dimension.equals(level.dimension()) && existing.center.equals(center))
                return existing.hits;
        // Returns 0 both for an unwatched pad and for a watched pad with no hits.
        return 0;
    }

    public static void clearPad(ServerLevel level, BlockPos center) {
        PADS.removeIf(p -> p.dimension.equals(level.dimension()) && p.center.equals(center));
    }

    /**
     * Counts a hit on every pad at the same y whose center is within 2 in x and z, a 5×5 square.
     * One position can raise several overlapping pads.
     */
    public static void crackPad(ServerLevel level, BlockPos pos) {
        for (Pad pad : PADS)
            if (pad.dimension.equals(level.dimension()) && pad.center.getY() == pos.getY()
                    && Math.abs(pad.center.getX() - pos.getX()) <= 2
                    && Math.abs(pad.center.getZ() - pos.getZ()) <= 2) pad.hits++;
    }

    /**
     * Ease a heading toward an aim by a bounded turn rate.
     */
    public static Vec3 turn(Vec3 from, Vec3 toward, double degrees) {
        // A near-zero heading has no direction to turn from, so toward is returned unchanged.
        if (from.lengthSqr() < 1.0E-4) return toward;
        Vec3 current = from.normalize();
        Vec3 want = toward.normalize();
        // The clamp keeps acos in range when rounding pushes the dot product just past ±1.
        double dot = Math.clamp(current.dot(want), -1.0, 1.0);
        double angle = Math.toDegrees(Math.acos(dot));
        // Within the turn limit: snap straight to the aim.
        if (angle <= degrees || angle < 0.01) return want.scale(toward.length());
        // A linear blend of unit vectors, so the actual turn stays within the limit but is not
        // exactly degrees. For directions 90° apart with a 10° limit, step is 1/9 and the turn is
        // about 7°. The result always takes toward's length.
        double step = degrees / angle;
        Vec3 blended = current.scale(1 - step).add(want.scale(step)).normalize();
        return blended.scale(toward.length());
    }

    // ---- the world simulation ----

    private static void world(ServerLevel level, long now) {
        // Only this level's notes are pruned. Other dimensions are pruned when their own world()
        // runs.
        NOTES.removeIf(heard -> heard.dimension.equals(level.dimension())
                && now - heard.time > 200);

        for (Iterator<Ring> it = RINGS.iterator(); it.hasNext(); ) {
            Ring ring = it.next();
            // Rings from other dimensions or not yet started neither expand nor hit anyone.
            if (!ring.dimension.equals(level.dimension()) || now < ring.start) continue;
            ring.radius += ring.speed;
            for (ServerPlayer player : level.players()) {
                // Players in the air are skipped, so jumping over the wavefront avoids it.
                if (!player.onGround() || ring.hit.contains(player.getUUID())) continue;
                double dx = player.getX() - ring.center.x;
                double dz = player.getZ() - ring.center.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                // A player is hit when their horizontal distance from the center is within 1.1 of
                // the current radius, and vertically within height + 1.2.
                if (Math.abs(d - ring.radius) > 1.1) continue;
                if (Math.abs(player.getY() - ring.center.y) > ring.height + 1.2) continue;
                ring.hit.add(player.getUUID());
                player.hurtServer(level, level.damageSources().magic(), ring.damage);
                // Horizontal motion is kept and vertical speed is set to 0.55. syncVelocity sends
                // the launch to the client, and resetting fallDistance keeps earlier falling from
                // adding to landing damage.
                player.setDeltaMovement(player.getDeltaMovement().x, 0.55,
                        player.getDeltaMovement().z);
                player.syncVelocity = true;
                player.fallDistance = 0;
            }
            // Removal happens after this tick's hit check. Example: speed 0.5 and max 10 expand
            // for 21 ticks and are removed at radius 10.5.
            if (ring.radius > ring.max) it.remove();
        }

        // Echo accumulates but drains.
        for (Echo echo : ECHO.values()) {
            // Runs over every player's echo regardless of dimension. Example: amount 3 expiring at
            // tick 100 drops to 2 at tick 101, to 1 at 142 and to 0 at 183.
            if (echo.amount > 0 && now > echo.until) {
                echo.amount = Math.max(0, echo.amount - 1);
                echo.until = now + 40;
            }
        }
    }

    private static void shockwave(ServerLevel level, Vec3 at, ServerPlayer owner, float damage,
                                  double radius) {
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius), e -> e != owner && e.isAlive())) {
            // The query box is a cube, and this check trims it to a sphere of the given radius.
            if (hit.distanceToSqr(at) > radius * radius) continue;
            hit.hurtServer(level, level.damageSources().playerAttack(owner), damage);
            // Each target in range also gets 40 ticks of weakness.
            hit.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
        }
    }
}
