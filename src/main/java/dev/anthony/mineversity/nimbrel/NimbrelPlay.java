/*
 * Runs the server side of the Nimbrel content. A per-player tick drives the silk double jump and
 * float, the glider, the held weapons, updraft effects, bell-ladder chimes and expiry of the
 * reverse. A per-server tick fires scepter storm clouds and keeps fragment items near players from
 * despawning. Per-player state lives in static maps keyed by UUID, held only in memory and shared
 * across every level. The quiet spots and the gate flag are saved per level through the QuietMark
 * saved data.
 */
package dev.anthony.mineversity.nimbrel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamMarks;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.LoreService;
import dev.anthony.mineversity.lore.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-side Nimbrel plumbing: the silk double jump and 4 pc float, the Nimbrel weapons, the
    bell shrine's blessing, the citadel quiet, and the reverse. */
public final class NimbrelPlay {
    private static final TagKey<Item> SILK = TagKey.create(Registries.ITEM,
            Mineversity.id("driftsilk_armor"));
    private static final TagKey<Structure> CITADEL = TagKey.create(Registries.STRUCTURE,
            Mineversity.id("nimbrel/citadel"));
    /**
     * Entity tag that marks a player as under the reverse; it is added with a REVERSE deadline and
     * removed by reversed().
     */
    private static final String SONG = "mv_nimbrel_song";

    /**
     * AIR records whether the double jump is still available this airtime, and HELD records last
     * tick's jump input so only a fresh press counts.
     */
    private static final Map<UUID, Boolean> AIR = new HashMap<>();
    private static final Map<UUID, Boolean> HELD = new HashMap<>();
    /**
     * REVERSE and BLESS store game-time deadlines and last-use times, in ticks.
     */
    private static final Map<UUID, Long> REVERSE = new HashMap<>();
    private static final Map<UUID, Long> BLESS = new HashMap<>();
    /**
     * Game time of each player's last blaster shot; it spaces shots at least 12 ticks apart.
     */
    private static final Map<UUID, Long> SHOT = new HashMap<>();
    /**
     * Beam channel state: the start tick, the accumulated hold on the current target, that
     * target's UUID, and whether the one-time finishing bolt has already fired this use.
     */
    private static final Map<UUID, Long> BEAM_AT = new HashMap<>();
    private static final Map<UUID, Integer> BEAM_HOLD = new HashMap<>();
    private static final Map<UUID, UUID> BEAM_WHO = new HashMap<>();
    private static final Set<UUID> BEAM_BOLT = new HashSet<>();
    /**
     * Players already told about boarding; Set.add returning false keeps the message to once per
     * player while the server stays up.
     */
    private static final Set<UUID> BOARDED = new HashSet<>();
    /**
     * Per player, the packed citadel cells already chimed during the current visit.
     */
    private static final Map<UUID, Set<Long>> CHIMED = new HashMap<>();
    /**
     * Active scepter storm clouds, advanced and pruned by tickServer.
     */
    private static final List<Cloud> CLOUDS = new ArrayList<>();

    /**
     * Level-scoped saved data; computeIfAbsent builds it with QuietMark.fresh when a level has
     * none stored yet.
     */
    public static final SavedDataType<QuietMark> QUIET = new SavedDataType<>(
            Mineversity.id("nimbrel_quiet"), QuietMark::fresh, QuietMark.CODEC, null);

    private NimbrelPlay() {}

    /**
     * Runs once per player per tick; `millis` holds the level's game time in ticks. reversed() is
     * called last only for its side effect of clearing an expired reverse.
     */
    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        long millis = level.getGameTime();
        silk(level, player);
        glider(level, player);
        weapons(level, player, millis);
        updraft(level, player, millis);
        ladder(level, player);
        reversed(player);
    }

    /** Per-server upkeep: storm clouds strike a nearby mob, and fragment items near players never despawn. */
    public static void tickServer(MinecraftServer server) {
        // An explicit iterator lets finished clouds be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Cloud> routed = CLOUDS.iterator();
        while (routed.hasNext()) {
            Cloud cloud = routed.next();
            ServerLevel world = server.getLevel(cloud.dimension);
            // A cloud is dropped once its dimension is no longer loaded or its last tick has
            // passed. The check is strictly greater than, so a cloud made at T with until T+80
            // still acts at T+80.
            if (world == null || world.getGameTime() > cloud.until) {
                routed.remove();
                continue;
            }
            // Strikes are spaced 20 ticks apart. A cloud made at T with next=T, checked every
            // tick, acts at T, T+20, T+40, T+60 and T+80, giving five strikes. Particles are sent
            // only on these ticks.
            if (world.getGameTime() < cloud.next) continue;
            cloud.next = world.getGameTime() + 20;
            LivingEntity struck = null;
            // Takes the first living non-player found in a 10-block cube around the cloud, not the
            // nearest.
            for (LivingEntity living : world.getEntitiesOfClass(LivingEntity.class,
                    new AABB(cloud.x - 5, cloud.y - 5, cloud.z - 5,
                            cloud.x + 5, cloud.y + 5, cloud.z + 5),
                    other -> other.isAlive() && !(other instanceof Player))) {
                struck = living;
                break;
            }
            if (struck != null) {
                struck.hurtServer(world, world.damageSources().magic(), 26f);
                struck.addEffect(new MobEffectInstance(MobEffects.GLOWING, 20, 0));
                bolt(world, struck.blockPosition(), false);
            }
            world.sendParticles(ParticleTypes.CLOUD, cloud.x, cloud.y, cloud.z, 8, 2, 1, 2, 0.01);
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, cloud.x, cloud.y, cloud.z, 6, 2, 1, 2, 0.02);
        }
        // Each server tick, fragment items within 24 blocks of any player are set never to
        // despawn.
        for (ServerLevel world : server.getAllLevels()) {
            for (ServerPlayer awake : world.players())
                for (ItemEntity item : world.getEntitiesOfClass(ItemEntity.class,
                        awake.getBoundingBox().inflate(24.0),
                        entity -> entity.getItem().is(NimbrelItems.FRAGMENT)))
                    item.setUnlimitedLifetime();
        }
    }

    /** Beside the Bell Shrine: one minute of slow falling, at most once a minute. */
    public static void bell(Player player, BlockPos anvil) {
        if (!(player instanceof ServerPlayer ally) || !(ally.level() instanceof ServerLevel world))
            return;
        // Only the first bell-shrine marker within 8 blocks is used, because every path through
        // the loop body returns.
        for (Entity mark : world.getEntitiesOfClass(Entity.class, new AABB(anvil).inflate(8),
                entity -> entity.getType() == EntityTypes.MARKER
                        && entity.entityTags().contains("mv_bell_shrine"))) {
            // Long.MIN_VALUE means "never blessed". It is checked before subtracting, since
            // gameTime - Long.MIN_VALUE would overflow.
            long last = BLESS.getOrDefault(ally.getUUID(), Long.MIN_VALUE);
            // 1200 ticks is one minute at 20 ticks per second. A use inside that window returns
            // with no effect.
            if (last != Long.MIN_VALUE && world.getGameTime() - last < 1200) return;
            BLESS.put(ally.getUUID(), world.getGameTime());
            ally.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1200, 0));
            LoamPlay.tell(ally, "mineversity.nimbrel.bell_shrine.blessing");
            // The sound is played only if the id is registered. Otherwise the blessing happens
            // silently.
            if (BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("event.nimbrel.slow_falling_blessing"))
                    instanceof SoundEvent sound)
                world.playSound(null, mark.blockPosition(), sound, SoundSource.BLOCKS, 0.8F, 1.0F);
            return;
        }
    }

    /** Fall damage gate: the 4 pc cancels it entirely, the sky mark cancels short falls. */
    public static boolean allow(LivingEntity living, DamageSource damage, float amount) {
        if (!(living instanceof ServerPlayer ally) || !damage.is(DamageTypeTags.IS_FALL))
            return true;
        if (pieces(ally) >= 4) return false;
        LoamMarks marks = ally.getAttached(ModAttachments.LOAM);
        // The sky mark cancels only falls under 10 blocks. A 12-block fall still deals damage
        // unless all four silk pieces are worn.
        if (marks != null && marks.sky() && ally.fallDistance < 10) return false;
        return true;
    }

    /**
     * Records a quiet spot as a packed BlockPos. The contains check skips duplicates, and setDirty
     * makes the level save the change.
     */
    public static void quiet(ServerLevel level, BlockPos pos) {
        QuietMark mark = level.getDataStorage().computeIfAbsent(QUIET);
        long packed = pos.asLong();
        if (!mark.spots.contains(packed)) {
            mark.spots.add(packed);
            mark.setDirty();
        }
    }

    /**
     * Sets the saved gate flag once, and marks the data dirty only when the flag actually changes.
     */
    public static void markGate(ServerLevel level) {
        QuietMark mark = level.getDataStorage().computeIfAbsent(QUIET);
        if (!mark.gate) {
            mark.gate = true;
            mark.setDirty();
        }
    }

    public static boolean gateOpen(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(QUIET).gate;
    }

    /**
     * True when all four silk pieces are worn, or when the player is within 96 blocks of any quiet
     * spot. The check compares squared distance with 9216, so a spot 90 blocks away counts and one
     * 100 blocks away does not.
     */
    public static boolean skipsLightning(ServerPlayer ally, ServerLevel level) {
        if (pieces(ally) >= 4) return true;
        QuietMark mark = level.getDataStorage().computeIfAbsent(QUIET);
        BlockPos at = ally.blockPosition();
        for (long packed : mark.spots)
            if (BlockPos.of(packed).distSqr(at) <= 96.0 * 96.0) return true;
        return false;
    }

    /**
     * The deadline is the current game time plus ticks; calling again overwrites it rather than
     * adding. Example: reverse(ally, 40) at time 1000 keeps reversed() true through tick 1040.
     */
    public static void reverse(ServerPlayer ally, int ticks) {
        REVERSE.put(ally.getUUID(), ally.level().getGameTime() + ticks);
        ally.addTag(SONG);
    }

    /** True while the reverse lasts; clears the entry and the tag once it runs out. */
    public static boolean reversed(Player ally) {
        Long until = REVERSE.get(ally.getUUID());
        boolean tagged = ally.entityTags().contains(SONG);
        // With no timed entry, a leftover tag is cleared. The map lives only in memory while the
        // tag is stored on the entity, so the deadline behind such a tag is gone.
        if (until == null) {
            if (tagged) ally.removeTag(SONG);
            return false;
        }
        // Strictly greater, so the deadline tick itself still counts as reversed.
        if (ally.level().getGameTime() > until) {
            REVERSE.remove(ally.getUUID());
            ally.removeTag(SONG);
            return false;
        }
        return true;
    }

    public static void board(ServerPlayer ally) {
        if (BOARDED.add(ally.getUUID()))
            LoamPlay.tell(ally, "mineversity.nimbrel.whale.board");
    }

    // Weapons ---------------------------------------------------------

    public static void throwHarpoon(ServerLevel level, ServerPlayer ally) {
        Vec3 look = ally.getLookAngle();
        // Launches the harpoon from the eyes at 1.6 times the unit look vector.
        NimbrelShot.harpoon(level, ally, ally.getEyePosition(), look.scale(1.6));
        level.playSound(null, ally.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS,
                1, 1);
    }

    private static void weapons(ServerLevel level, ServerPlayer ally, long millis) {
        ItemStack held = ally.getUseItem();
        // Letting go of any item clears the beam state, so the next beam use starts a fresh
        // channel and can earn the finishing bolt again. Reeling still works when the player
        // sneaks without using an item.
        if (!ally.isUsingItem()) {
            BEAM_AT.remove(ally.getUUID());
            BEAM_HOLD.remove(ally.getUUID());
            BEAM_WHO.remove(ally.getUUID());
            BEAM_BOLT.remove(ally.getUUID());
            reel(level, ally);
            return;
        }
        // Branches are tried in order. A harpoon held without sneaking, a ray under 17 ticks of
        // use, or a scepter under 6 ticks does nothing here.
        if (held.is(NimbrelItems.HARPOON) && ally.isShiftKeyDown()) {
            reel(level, ally);
        } else if (held.is(NimbrelItems.RAY) && ally.getTicksUsingItem() >= 17) {
            ray(level, ally, held);
        } else if (held.is(NimbrelItems.BLASTER)) {
            // The blaster fires on the first tick of use and then every 12 or more ticks.
            // Long.MIN_VALUE marks no prior shot and avoids overflow in the subtraction.
            long last = SHOT.getOrDefault(ally.getUUID(), Long.MIN_VALUE);
            if (last == Long.MIN_VALUE || millis - last >= 12) {
                SHOT.put(ally.getUUID(), millis);
                gust(level, ally, held);
            }
        } else if (held.is(NimbrelItems.BEAM)) {
            beam(level, ally, held, millis);
        } else if (held.is(NimbrelItems.SCEPTER) && ally.getTicksUsingItem() >= 6) {
            scepter(level, ally, held);
        }
    }

    /** Sneaking reels the player toward a stuck harpoon, collecting it once close. */
    private static void reel(ServerLevel level, ServerPlayer ally) {
        if (!ally.isShiftKeyDown()) return;
        NimbrelShot stuck = NimbrelShot.stuck(ally);
        if (stuck == null) return;
        Vec3 pull = stuck.position().subtract(ally.position());
        // Within 1.2 blocks the harpoon is removed instead of pulled toward, which keeps the
        // player from overshooting or jittering around it.
        if (pull.length() <= 1.2) {
            stuck.discard();
            level.playSound(null, ally.blockPosition(), SoundEvents.TRIDENT_RETURN,
                    SoundSource.PLAYERS, 0.8f, 1.0f);
            return;
        }
        // A fixed speed of 0.8 toward the harpoon replaces the current motion. Resetting fall
        // distance stops the pull from building up fall damage, and syncVelocity sends the
        // server-set motion to the client.
        Vec3 velocity = pull.normalize().scale(0.8);
        ally.setDeltaMovement(velocity);
        ally.resetFallDistance();
        ally.syncVelocity = true;
    }

    private static void ray(ServerLevel level, ServerPlayer ally, ItemStack ray) {
        // Costs 3 charge per shot. If charge() reports failure, the use is ended so the check does
        // not repeat every tick.
        if (!charge(ally, ray, 3)) {
            ally.stopUsingItem();
            return;
        }
        // Hits the nearest living entity along a 56-block line. The 1-in-5 roll adds 15 damage and
        // a lightning bolt on top of the base 30.
        LivingEntity struck = look(level, ally, 56);
        if (struck != null) {
            struck.hurtServer(level, WeaponHits.beam(level, ally, null), 30f);
            struck.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
            if (level.getRandom().nextInt(5) == 0) {
                struck.hurtServer(level, WeaponHits.beam(level, ally, null), 15f);
                bolt(level, struck.blockPosition(), true);
            }
        }
        level.playSound(null, ally.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS,
                0.7f, 1.4f);
        level.playSound(null, ally.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        // Ending the use and adding a 17-tick cooldown makes each draw fire once.
        ally.stopUsingItem();
        ally.getCooldowns().addCooldown(ray, 17);
    }

    private static void gust(ServerLevel level, ServerPlayer ally, ItemStack blaster) {
        // Costs 1 charge per gust; the shot is launched at 1.35 times the look vector.
        if (!charge(ally, blaster, 1)) {
            ally.stopUsingItem();
            return;
        }
        Vec3 look = ally.getLookAngle();
        NimbrelShot.gust(level, ally, ally.getEyePosition(), look.scale(1.35));
        level.playSound(null, ally.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 0.7f, 1.1f);
        level.playSound(null, ally.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 0.6f, 1.0f);
    }

    private static void beam(ServerLevel level, ServerPlayer ally, ItemStack beam, long millis) {
        // The first tick of a channel stores its start time. Every later step works from the
        // elapsed ticks, millis - began.
        long began = BEAM_AT.computeIfAbsent(ally.getUUID(), key -> millis);
        // A channel lasts 120 ticks, then stops with a 40-tick cooldown.
        if (millis - began >= 120) {
            ally.stopUsingItem();
            ally.getCooldowns().addCooldown(beam, 40);
            BEAM_AT.remove(ally.getUUID());
            return;
        }
        // The 8-tick slowness is refreshed every tick, so it lasts only while the channel runs.
        ally.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 8, 0, false, false, false));
        // Charge is paid at elapsed 0, 10, 20 and so on. On failure the channel stops with the
        // same cooldown, and the next tick's not-using branch clears the start time.
        if ((millis - began) % 10 == 0 && !charge(ally, beam, 1)) {
            ally.stopUsingItem();
            ally.getCooldowns().addCooldown(beam, 40);
            return;
        }
        // Damage pulses only every 4 ticks, and the hum plays every 20.
        if ((millis - began) % 4 != 0) return;
        if ((millis - began) % 20 == 0)
            level.playSound(null, ally.blockPosition(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.PLAYERS, 0.3f, 1.6f);

        LivingEntity struck = look(level, ally, 18);
        // Missing resets the hold to zero, so the finishing bolt needs unbroken contact.
        if (struck == null) {
            BEAM_WHO.remove(ally.getUUID());
            BEAM_HOLD.put(ally.getUUID(), 0);
            return;
        }
        UUID who = BEAM_WHO.get(ally.getUUID());
        // Hold grows by 4 per pulse on the same target and restarts at 4 on a new one. Example:
        // pulses at elapsed 0, 4, …, 56 on one mob give hold 4, 8, …, 60, so the 15th straight
        // pulse reaches the threshold.
        int hold = who != null && who.equals(struck.getUUID())
                ? BEAM_HOLD.getOrDefault(ally.getUUID(), 0) + 4 : 4;
        BEAM_WHO.put(ally.getUUID(), struck.getUUID());
        BEAM_HOLD.put(ally.getUUID(), hold);
        hurt(level, ally, struck, 7f);
        NimbrelShot.bolt(level, ally.getEyePosition(), struck.getEyePosition());
        int forks = 0;
        // Forks to at most two other living entities within 6 blocks of the target, excluding the
        // player, for 3.5 damage each.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                struck.getBoundingBox().inflate(6),
                other -> other != ally && other != struck && other.isAlive())) {
            if (forks >= 2) break;
            hurt(level, ally, near, 3.5f);
            NimbrelShot.bolt(level, struck.getEyePosition(), near.getEyePosition());
            forks++;
        }
        // BEAM_BOLT.add succeeds only once per use, so the 20-damage bolt fires a single time even
        // though hold keeps rising.
        if (hold >= 60 && BEAM_BOLT.add(ally.getUUID())) {
            hurt(level, ally, struck, 20f);
            bolt(level, struck.blockPosition(), true);
            level.playSound(null, struck.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 0.7f, 1.0f);
            level.playSound(null, struck.blockPosition(),
                    SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.4f, 1.3f);
        }
    }

    private static void scepter(ServerLevel level, ServerPlayer ally, ItemStack scepter) {
        // The use ends and the 120-tick cooldown is applied first, so it applies even when the
        // mana payment below fails.
        ally.stopUsingItem();
        ally.getCooldowns().addCooldown(scepter, 120);
        // Sneaking gives 160 ticks of slow falling at no mana cost, instead of a cloud.
        if (ally.isShiftKeyDown()) {
            ally.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 160, 0));
            level.playSound(null, ally.blockPosition(), SoundEvents.BELL_RESONATE,
                    SoundSource.PLAYERS, 0.8f, 1.2f);
            return;
        }
        if (!LoreService.spendMana(ally, 25.0)) return;
        // The default point is 16 blocks ahead, since Math.min(32.0, 16.0) is 16. A block hit
        // within 32 blocks replaces it.
        Vec3 at = ally.getEyePosition().add(ally.getLookAngle().scale(Math.min(32.0, 16.0)));
        HitResult aim = ally.pick(32.0, 1.0F, false);
        if (aim != null && aim.getType() != HitResult.Type.MISS)
            at = aim.getLocation();
        // The cloud lasts 80 ticks, and next is set to now so tickServer can strike on its first
        // check.
        CLOUDS.add(new Cloud(level.dimension(), at.x, at.y, at.z,
                level.getGameTime() + 80, level.getGameTime()));
        level.playSound(null, BlockPos.containing(at), SoundEvents.BELL_RESONATE,
                SoundSource.PLAYERS, 0.9f, 1.0f);
        level.playSound(null, BlockPos.containing(at), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    // Movement --------------------------------------------------------

    private static void silk(ServerLevel level, ServerPlayer ally) {
        int pieces = pieces(ally);
        LoamMarks marks = ally.getAttached(ModAttachments.LOAM);
        boolean sky = marks != null && marks.sky();

        // A double jump needs a fresh jump press (HELD was false last tick) while airborne with
        // AIR still true. It also needs two or more silk pieces or the sky mark. Landing restores
        // AIR, so only one extra jump is possible per airtime.
        boolean jump = ally.getLastClientInput().jump();
        UUID id = ally.getUUID();
        if (ally.onGround()) {
            AIR.put(id, true);
        } else if (jump && !HELD.getOrDefault(id, false) && AIR.getOrDefault(id, false)
                && (pieces >= 2 || sky)) {
            Vec3 motion = ally.getDeltaMovement();
            // Sets vertical speed to 0.42 and keeps horizontal motion. Fall distance is reset so
            // the jump does not build up fall damage.
            ally.setDeltaMovement(motion.x, 0.42, motion.z);
            ally.resetFallDistance();
            ally.syncVelocity = true;
            AIR.put(id, false);
            level.sendParticles(ParticleTypes.CLOUD, ally.getX(), ally.getY(), ally.getZ(), 8,
                    0.2, 0.1, 0.2, 0.02);
        }
        // Stored every tick so that the press which left the ground, still held, cannot also
        // trigger the double jump.
        HELD.put(id, jump);

        // With all four pieces, sneaking in the air caps the fall speed at 0.08 per tick. Slower
        // falls and upward motion are left alone.
        if (pieces >= 4 && ally.isShiftKeyDown() && !ally.onGround()
                && ally.getDeltaMovement().y < -0.08) {
            Vec3 motion = ally.getDeltaMovement();
            ally.setDeltaMovement(motion.x, -0.08, motion.z);
            ally.resetFallDistance();
            ally.syncVelocity = true;
        }
    }

    private static void glider(ServerLevel level, ServerPlayer ally) {
        // Runs only while the glider is being used, and touching the ground ends the glide.
        if (!ally.isUsingItem() || !ally.getUseItem().is(NimbrelItems.GLIDER)) return;
        if (ally.onGround()) {
            ally.stopUsingItem();
            return;
        }
        Vec3 look = ally.getLookAngle();
        // Only the horizontal part of the look is used. When looking almost straight up or down,
        // that part is near zero, so the glider falls back to +Z rather than normalizing a zero
        // vector.
        Vec3 driftman = new Vec3(look.x, 0, look.z);
        if (driftman.lengthSqr() < 1.0E-4) driftman = new Vec3(0, 0, 1);
        driftman = driftman.normalize().scale(0.6);
        // A lift block at the feet or just below makes the glider rise at 0.25 per tick. Otherwise
        // it sinks at 0.05.
        boolean lift = level.getBlockState(ally.blockPosition()).is(NimbrelBlocks.LIFT)
                || level.getBlockState(ally.blockPosition().below()).is(NimbrelBlocks.LIFT);
        ally.setDeltaMovement(driftman.x, lift ? 0.25 : -0.05, driftman.z);
        ally.resetFallDistance();
        ally.syncVelocity = true;
        // The glider loses one durability point every 20 ticks of the player's own tick count.
        if (ally.tickCount % 20 == 0)
            ally.getUseItem().hurtAndBreak(1, ally, EquipmentSlot.MAINHAND);
    }

    private static void updraft(ServerLevel level, ServerPlayer ally, long millis) {
        // Plays the updraft cue at most once every 60 game ticks, and only while the player stands
        // in or on a lift block.
        if (millis % 60 != 0) return;
        if (!level.getBlockState(ally.blockPosition()).is(NimbrelBlocks.LIFT)
                && !level.getBlockState(ally.blockPosition().below()).is(NimbrelBlocks.LIFT))
            return;
        if (BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("event.nimbrel.updraft"))
                instanceof SoundEvent sound)
            level.playSound(null, ally.blockPosition(), sound, SoundSource.BLOCKS, 0.35F, 1.0F);
        level.sendParticles(ParticleTypes.CLOUD, ally.getX(), ally.getY(), ally.getZ(), 4,
                0.2, 0.4, 0.2, 0.01);
    }

    /** The bell ladder chimes once per citadel cell, so walking the stair is a run of strikes,
        not a buzzing column. */
    private static void ladder(ServerLevel level, ServerPlayer ally) {
        StructureStart court = level.structureManager()
                .getStructureWithPieceAt(ally.blockPosition(), CITADEL);
        // Leaving the citadel forgets the chimed cells, so a later visit chimes each cell again.
        if (court == null || !court.isValid()) { CHIMED.remove(ally.getUUID()); return; }
        if (!ally.onGround()) return; // only chime while walking
        // Packs the chunk X (block >> 4), chunk Z and an 8-block height band (Y >> 3) into one
        // long by shifting and XOR. Example: block (35, 70, 20) gives 2, 1 and 8, so the cell is
        // (2 << 42) ^ (1 << 21) ^ 8.
        long cell = ((long) (ally.getBlockX() >> 4) << 42)
                ^ ((long) (ally.getBlockZ() >> 4) << 21)
                ^ (ally.getBlockY() >> 3);
        Set<Long> seen = CHIMED.computeIfAbsent(ally.getUUID(), key -> new HashSet<>());
        // Set.add returns false for a cell already chimed, which keeps each cell to one chime per
        // visit.
        if (!seen.add(cell)) return;
        if (BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("event.nimbrel.bell_ladder_chime"))
                instanceof SoundEvent sound)
            level.playSound(null, ally.blockPosition(), sound, SoundSource.BLOCKS, 0.6F, 1.0F);
    }

    // Small helpers ---------------------------------------------------

    private static int pieces(Player ally) {
        // Counts worn armor pieces carrying the driftsilk tag, from 0 to 4. Two pieces enable the
        // double jump, and four enable the float, fall immunity and the lightning skip.
        int count = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET))
            if (ally.getItemBySlot(slot).is(SILK)) count++;
        return count;
    }

    /**
     * Passes the cost `per` through to WeaponHits.payCharge. A false result makes every caller end
     * the item use.
     */
    private static boolean charge(ServerPlayer ally, ItemStack stack, int per) {
        return WeaponHits.payCharge(ally, stack, per, 30);
    }

    /**
     * Returns the living entity whose box, grown by 0.3, the eye-to-range line meets closest to
     * the eyes, or null.
     */
    private static LivingEntity look(ServerLevel level, ServerPlayer ally, double range) {
        Vec3 from = ally.getEyePosition();
        Vec3 to = from.add(ally.getLookAngle().scale(range));
        LivingEntity best = null;
        // The best distance starts at range squared, so only hits within range can win.
        double bestDist = range * range;
        // The search box is the player's box swept along the look and grown by 1, which narrows
        // the candidates before the exact clip test.
        AABB box = ally.getBoundingBox().expandTowards(ally.getLookAngle().scale(range)).inflate(1);
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity != ally && entity.isAlive())) {
            Optional<Vec3> touch = other.getBoundingBox().inflate(0.3).clip(from, to);
            if (touch.isEmpty()) continue;
            double distance = from.distanceToSqr(touch.get());
            if (distance < bestDist) {
                bestDist = distance;
                best = other;
            }
        }
        return best;
    }

    private static void hurt(ServerLevel level, ServerPlayer ally, LivingEntity target, float amount) {
        target.hurtServer(level, WeaponHits.beam(level, ally, null), amount);
    }

    /**
     * The bolt is always visual only, so any damage comes from the callers. With `cosmetic` set,
     * it adds 12 spark particles a block above the strike point.
     */
    private static void bolt(ServerLevel level, BlockPos pos, boolean cosmetic) {
        LightningBolt lightning = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (lightning != null) {
            lightning.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            lightning.setVisualOnly(true);
            level.addFreshEntity(lightning);
        }
        if (cosmetic) level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5,
                pos.getY() + 1.0, pos.getZ() + 0.5, 12, 0.3, 0.6, 0.3, 0.02);
    }

    /**
     * One storm cloud: a fixed point in a dimension, its last active tick `until`, and the mutable
     * `next` strike time that tickServer moves forward by 20.
     */
    private static final class Cloud {
        private final ResourceKey<Level> dimension;
        private final double x;
        private final double y;
        private final double z;
        private final long until;
        private long next;

        private Cloud(ResourceKey<Level> dimension, double x, double y, double z,
                      long until, long next) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.until = until;
            this.next = next;
        }
    }

    public static final class QuietMark extends SavedData {
        /**
         * Both fields are optional with defaults, so stored data missing either one still loads,
         * as no spots and a closed gate. The getter copies the list before encoding.
         */
        public static final Codec<QuietMark> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.listOf().optionalFieldOf("spots", List.of())
                        .forGetter(mark -> List.copyOf(mark.spots)),
                Codec.BOOL.optionalFieldOf("gate", false).forGetter(mark -> mark.gate)
        ).apply(i, QuietMark::new));

        /**
         * Quiet spots as BlockPos.asLong values. quiet() keeps them free of duplicates.
         */
        public final List<Long> spots = new ArrayList<>();
        public boolean gate;

        public QuietMark(List<Long> spots, boolean gate) {
            this.spots.addAll(spots);
            this.gate = gate;
        }

        public static QuietMark fresh() {
            return new QuietMark(List.of(), false);
        }
    }
}
