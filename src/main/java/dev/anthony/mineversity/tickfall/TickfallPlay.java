/*
 * Server-side rules for a time-themed area: one handler runs per player (history sampling, armour
 * dash, time-stop upkeep, weapon charge regeneration, pocket effects), another runs across all
 * levels (sundial pockets, rotating gears, holding and releasing stopped mobs, pinned entities,
 * slowed projectiles, then due delayed hits), and the rest are damage hooks and item-use handlers
 * called from elsewhere. All transient state lives in static UUID-keyed maps and lists held only
 * in memory; only the gate flag is stored through SavedData. Delayed hits queued by the saber, the
 * echo knight and later() wait in one list until the overworld game time reaches their time. In
 * tickServer, release() runs before the per-player wake() for each level, so a mob held in one
 * tick is re-checked at the start of the next.
 */
package dev.anthony.mineversity.tickfall;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamPlay;
import dev.anthony.mineversity.lore.LoreService;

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
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class TickfallPlay {

    /**
     * Loaded through the level's data storage by markGate and gateOpen, which create it with
     * fresh() when nothing is stored and read and write it with GateMark.CODEC.
     */
    public static final SavedDataType<GateMark> DATA = new SavedDataType<>(Mineversity.id("tickfall_gate"),
            GateMark::fresh, GateMark.CODEC, null);

    /**
     * Id of an attack-damage attribute modifier; borrowed() treats its presence as having the perk
     * that enables rewind.
     */
    private static final Identifier PERK = Mineversity.id("perk/borrowed_second");
    /**
     * Attacker UUID mapped to the absolute game time before which allow() cancels all damage that
     * attacker deals.
     */
    private static final Map<UUID, Long> SILENT = new HashMap<>();
    /**
     * Players seen under TIME_STOPPED, mapped to the first tick it was noticed; an entry's
     * appearance and removal mark the start and end of a stop.
     */
    private static final Map<UUID, Long> STOPPED = new HashMap<>();
    /**
     * Boss UUID mapped to the game time before which freezeFrame leaves it alone.
     */
    private static final Map<UUID, Long> IMMUNE = new HashMap<>();
    /**
     * Player UUID mapped to the game time when the armour dash in slip() can be used again.
     */
    private static final Map<UUID, Long> DASH = new HashMap<>();
    /**
     * Player UUID mapped to the game time when rewind() can trigger again.
     */
    private static final Map<UUID, Long> REWIND = new HashMap<>();
    /**
     * Up to 20 samples per player, oldest at index 0, appended once per tick() call.
     */
    private static final Map<UUID, List<Sample>> HISTORY = new HashMap<>();
    /**
     * Entities pinned to a stored position until a game time, filled by freeze() and enforced by
     * frozen() and hold().
     */
    private static final Map<UUID, Freeze> FROZEN = new HashMap<>();
    /**
     * Gnomon marker UUID mapped to its scanned core blocks and the pockets it has grown.
     */
    private static final Map<UUID, Gnomon> DIALS = new HashMap<>();
    /**
     * Every live pocket across all dimensions; an until of 0 means the pocket has no expiry of its
     * own.
     */
    private static final List<Pocket> POCKETS = new ArrayList<>();
    /**
     * Queued delayed hits, applied and removed in tickServer once due.
     */
    private static final List<Later> LATER = new ArrayList<>();
    /**
     * Knight UUID mapped to the current streak of same-weapon hits used to scale its echo.
     */
    private static final Map<UUID, Echo> ECHOES = new HashMap<>();
    /**
     * Mobs whose AI and gravity were switched off by wake(), kept so release() can restore them
     * once the stop ends.
     */
    private static final Set<UUID> HELD = new HashSet<>();

    private TickfallPlay() {}

    public static void tick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        // Sampled on every call, before anything can move the player, so rewind() can return to
        // where the player was about 20 calls ago.
        remember(player);
        slip(level, player, now);
        // While stopped, motion, jumping, gravity and item use are cleared on every call;
        // STOPPED.put returns null only on the first call of a stop, so the message and sound fire
        // once per stop.
        if (player.hasEffect(ModEffects.TIME_STOPPED)) {
            player.setDeltaMovement(Vec3.ZERO);
            player.setJumping(false);
            player.setNoGravity(true);
            player.stopUsingItem();
            if (STOPPED.put(player.getUUID(), now) == null) {
                LoamPlay.tell(player, "mineversity.tickfall.time_stopped");
                TickfallBlocks.play(level, player.blockPosition(), "event.tickfall.time_stopped_apply");
            }
        } else if (STOPPED.remove(player.getUUID()) != null) {
            // Hand back gravity so the player isn't left afloat when the stop wears off.
            player.setNoGravity(false);
            TickfallBlocks.play(level, player.blockPosition(), "event.tickfall.time_stopped_end");
        }
        // Regeneration happens only on game times divisible by 20, e.g. 1200 and 1220 but not
        // 1201, which gives one charge per 20 ticks.
        if (now % 20 == 0) regen(player);
        pockets(level, player, now);
    }

    public static void tickServer(MinecraftServer server) {
        // One clock, the overworld's, drives every level here and is also what delayed hits are
        // compared against.
        long now = server.overworld().getGameTime();
        // Within each level, fragments and release come first, then the per-player dial, gear and
        // wake work, then hold pins frozen entities and slows projectiles.
        for (ServerLevel level : server.getAllLevels()) {
            fragments(level);
            release(level);
            for (ServerPlayer player : level.players()) {
                dials(level, player, now);
                gears(level, player, now);
                wake(level, player);
            }
            hold(level, now);
        }
        // Iterating a copy lets LATER.remove run inside the loop without a
        // ConcurrentModificationException; a due hit is removed before its checks, so if its
        // level, target or life is gone it is dropped rather than retried.
        Iterator<Later> later = new ArrayList<>(LATER).iterator();
        while (later.hasNext()) {
            Later hit = later.next();
            if (hit.when > now) continue;
            LATER.remove(hit);
            ServerLevel level = server.getLevel(hit.dimension);
            if (level == null) continue;
            Entity entity = level.getEntity(hit.target);
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) continue;
            // Set by the saber so its follow-up lands even if the target's invulnerability frames
            // from the first hit are still running.
            if (hit.ignore) living.setInvulnerableTime(0);
            // Without an owner the hit is plain magic; with one, the owner entity is looked up and
            // passed as both direct and causing entity of an indirect-magic source.
            DamageSource source = hit.owner == null ? level.damageSources().magic()
                    : level.damageSources().indirectMagic(
                            level.getEntity(hit.owner), level.getEntity(hit.owner));
            living.hurtServer(level, source, hit.amount);
        }
        // An echo record is kept until 40 ticks past its hit time, e.g. when 1020 is removed at
        // game time 1061.
        ECHOES.values().removeIf(echo -> now > echo.when + 40L);
    }

    /**
     * Returns false to cancel the damage: the attacker is time-stopped, or silenced until a later
     * game time, or the hit would kill a player holding the perk and rewind succeeds. If rewind is
     * on cooldown or has no history, the lethal hit goes through. Example: health 6, amount 8,
     * perk present, rewind ready, so the player is sent back and the damage is cancelled.
     */
    public static boolean allow(LivingEntity victim, DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living.hasEffect(ModEffects.TIME_STOPPED)) return false;
        if (attacker != null) {
            Long until = SILENT.get(attacker.getUUID());
            if (until != null && attacker.level() instanceof ServerLevel level
                    && level.getGameTime() < until) {
                return false;
            }
        }
        if (victim instanceof ServerPlayer player && amount >= player.getHealth() && borrowed(player)) {
            return !rewind(player);
        }
        return true;
    }

    public static void afterDamage(LivingEntity victim, DamageSource source, float taken) {
        // Hits that dealt nothing trigger none of the three independent reactions below.
        if (taken <= 0.0F || !(victim.level() instanceof ServerLevel level)) return;
        if (source.getEntity() instanceof TickfallMob mob
                && mob.kind() == TickfallMobs.Kind.CHRONOPHAGE && victim instanceof ServerPlayer player) {
            // A chronophage's damage shortens every effect on the player by five seconds.
            drain(player);
            LoamPlay.tell(player, "mineversity.tickfall.chronophage.eat");
        }
        if (victim instanceof TickfallMob knight
                && knight.kind() == TickfallMobs.Kind.KNIGHT
                && source.getEntity() instanceof ServerPlayer player) {
            // Hitting a knight queues that hit back at the player one second later.
            echo(level, player, knight, taken);
        }
        // Excluding indirect magic keeps the saber's own follow-up, whose source entity is the
        // same player, from triggering another follow-up in an endless chain.
        if (source.getEntity() instanceof ServerPlayer player
                && !source.is(DamageTypes.INDIRECT_MAGIC)
                && player.getMainHandItem().is(TickfallItems.SABER)) {
            saber(level, player, victim, taken);
        }
    }

    public static void onBreak(Level level, Player player, BlockPos pos, BlockState state) {
        // Only blocks in the MINEABLE tag, broken while a watch is held in either hand, qualify.
        if (!(level instanceof ServerLevel server) || !state.is(TickfallBlocks.MINEABLE)) return;
        if (!player.getMainHandItem().is(TickfallItems.WATCH)
                && !player.getOffhandItem().is(TickfallItems.WATCH)) return;
        // Any falling block entity inside the broken block's box grown by 1.2 is discarded, so
        // blocks set falling by the break do not come down.
        for (FallingBlockEntity falling : server.getEntitiesOfClass(FallingBlockEntity.class,
                new AABB(pos).inflate(1.2))) {
            falling.discard();
        }
    }

    /** Ringing a belfry bell spawns 1-2 pilgrims next to its marker. */
    public static InteractionResult useBell(Player player, Level world, BlockHitResult hit) {
        // Client levels, non-player users and a missing hit result fall through without acting.
        if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer) || hit == null) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        // Markers are gathered from a box grown by 2; the squared-distance check then keeps only
        // those whose block is within 2 blocks, and only the first such marker acts.
        for (Entity marker : level.getEntitiesOfClass(Entity.class, new AABB(pos).inflate(2.0),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_belfry_bell"))) {
            if (marker.blockPosition().distSqr(pos) > 4.0) continue;
            // Count is 1 or 2; each extra pilgrim is offset one block along x so they do not
            // stack.
            int count = 1 + level.getRandom().nextInt(2);
            for (int i = 0; i < count; i++) {
                TickfallMobs.spawn(TickfallMobs.Kind.PILGRIM, level,
                        marker.getX() + i, marker.getY(), marker.getZ());
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    // ----------------------------------------------------------------- pockets

    /** A pocket that bends time for {@code ticks}: {@code slow}, {@code fast}, or {@code cast}. */
    public static void pocket(ServerLevel level, Vec3 pos, String kind, double radius, int ticks) {
        // The duration becomes an absolute expiry time, which pockets() compares against to remove
        // the pocket.
        POCKETS.add(new Pocket(level.dimension(), pos.x, pos.y, pos.z, radius, kind, level.getGameTime() + ticks));
    }

    public static boolean slowHere(ServerLevel level, Vec3 pos) {
        // Public entry to the same slow test used for projectiles and moths.
        return inSlow(level, pos);
    }

    // ------------------------------------------------------------------- helpers

    public static void later(ServerLevel level, UUID target, float amount, int delay, UUID owner) {
        // Unlike the saber's follow-up, this hit leaves ignore false, so the target's
        // invulnerability frames can still swallow it.
        Later hit = new Later();
        hit.dimension = level.dimension();
        hit.target = target;
        hit.owner = owner;
        hit.amount = amount;
        // Stored as an absolute game time; tickServer applies it on the first pass where the
        // overworld time is not below it.
        hit.when = level.getGameTime() + delay;
        hit.ignore = false;
        LATER.add(hit);
    }

    public static void silence(UUID id, long until) {
        // until is an absolute game time, compared with the attacker's own level time in allow().
        SILENT.put(id, until);
    }

    public static boolean frozen(Entity entity) {
        // Returns true while a freeze is active, pinning the entity back to its stored spot each
        // call; an expired entry is removed here as soon as it is seen.
        Freeze freeze = FROZEN.get(entity.getUUID());
        if (freeze == null || !(entity.level() instanceof ServerLevel level)) return false;
        if (level.getGameTime() > freeze.until) {
            FROZEN.remove(entity.getUUID());
            return false;
        }
        entity.setPos(freeze.x, freeze.y, freeze.z);
        entity.setDeltaMovement(Vec3.ZERO);
        return true;
    }

    public static void markGate(ServerLevel level) {
        // The dirty mark is set only when the flag actually flips, so repeated calls do not cause
        // extra saves.
        GateMark mark = level.getDataStorage().computeIfAbsent(DATA);
        if (!mark.gate) {
            mark.gate = true;
            mark.setDirty();
        }
    }

    public static boolean gateOpen(ServerLevel level) {
        // Creates and stores an unset mark if none exists, so the first query reads false.
        return level.getDataStorage().computeIfAbsent(DATA).gate;
    }

    // --------------------------------------------------------------------- weapons

    public static boolean freeShot(ItemStack stack) {
        // True when the next shot number is a multiple of 12, e.g. Shots 11 gives 12 % 12 = 0, so
        // that shot costs no charge.
        return (shots(stack) + 1) % 12 == 0;
    }

    public static void ray(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Costs 4 charge; if it cannot be paid nothing happens, not even the sounds.
        if (!charge(player, stack, 4)) return;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(56.0));
        // 14 particles spaced 4 blocks apart along the 56-block ray draw the beam whether or not
        // it hits.
        for (int i = 1; i <= 14; i++) {
            Vec3 at = eye.lerp(end, i / 14.0);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        // The 44-damage hit and freeze-frame apply only to the nearest living entity whose box the
        // ray crosses.
        LivingEntity target = look(level, player, 56.0);
        if (target != null) {
            target.hurtServer(level, WeaponHits.beam(level, player, null), 44.0F);
            freezeFrame(level, target);
            level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + 1.0,
                    target.getZ(), 12, 0.4, 0.6, 0.4, 0.0);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + 1.0,
                    target.getZ(), 8, 0.3, 0.4, 0.3, 0.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.COMPARATOR_CLICK, SoundSource.PLAYERS, 0.7F, 1.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.LODESTONE_COMPASS_LOCK, SoundSource.PLAYERS, 0.6F, 1.2F);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    public static void blaster(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Whether this is a free shot is decided from the count before it is incremented.
        boolean free = freeShot(stack);
        if (!free && !charge(player, stack, 1)) return;
        int shots = shots(stack) + 1;
        writeShots(stack, shots);
        // Every 12th shot fires three bolts: i=0 turned 8 degrees one way, i=1 straight, i=2
        // turned 8 degrees the other way. Example: Shots 11 becomes 12, so three bolts.
        int bolts = shots % 12 == 0 ? 3 : 1;
        Vec3 look = player.getLookAngle();
        for (int i = 0; i < bolts; i++) {
            Vec3 dir = look;
            if (bolts > 1 && i != 1) dir = look.yRot((i == 0 ? -8.0F : 8.0F) * Mth.DEG_TO_RAD);
            TickfallShot.bolt(level, player, dir.scale(1.4));
        }
        // The 11-tick cooldown applies to every shot, free or paid.
        player.getCooldowns().addCooldown(stack, 11);
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.6F, 1.6F);
        level.playSound(null, player.blockPosition(), SoundEvents.SHULKER_SHOOT, SoundSource.PLAYERS, 0.5F, 1.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.COMPARATOR_CLICK, SoundSource.PLAYERS, 0.4F, 1.8F);
        level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getEyeY(), player.getZ(), 4, 0.1, 0.1, 0.1, 0.05);
    }

    public static void boomerang(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Each throw costs one durability point from the main-hand item and sets a 28-tick
        // cooldown.
        TickfallShot.boomerang(level, player);
        stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        player.getCooldowns().addCooldown(stack, 28);
        level.playSound(null, player.blockPosition(), SoundEvents.ALLAY_THROW, SoundSource.PLAYERS, 0.7F, 1.1F);
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE.value(), SoundSource.PLAYERS, 0.5F, 1.3F);
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.4F, 1.4F);
    }

    /** Sneaking opens a cast pocket around the player; otherwise fires a ring. */
    public static void scepter(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Sneaking costs 60 mana for a 6-block cast pocket lasting 100 ticks at the player's
        // current spot, with a 400-tick cooldown; otherwise 25 mana fires a ring with an 18-tick
        // cooldown. Too little mana aborts before any sound or particle.
        if (player.isShiftKeyDown()) {
            if (!LoreService.spendMana(player, 60.0)) return;
            pocket(level, player.position(), "cast", 6.0, 100);
            player.getCooldowns().addCooldown(stack, 400);
        } else {
            if (!LoreService.spendMana(player, 25.0)) return;
            TickfallShot.ring(level, player);
            player.getCooldowns().addCooldown(stack, 18);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 0.7F, 1.2F);
        level.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 0.6F, 1.4F);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.5F, 1.3F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getEyeY(), player.getZ(),
                8, 0.3, 0.2, 0.3, 0.02);
    }

    public static boolean watch(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Returns true only when something was affected; players and bosses are refused, and
        // entities that are neither living nor a projectile or shot are ignored.
        Entity found = lookEntity(level, player, 16.0);
        if (found instanceof LivingEntity living) {
            if (living instanceof Player || boss(living)) return false;
            // Living targets get a 60-tick time stop, while projectiles and shots are pinned in
            // place for 60 ticks instead.
            living.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, 60, 0));
            return true;
        }
        if (found instanceof Projectile || found instanceof TickfallShot) {
            freeze(level, found, 60);
            return true;
        }
        return false;
    }

    public static void giveRelic(ServerPlayer player) {
        // No relic is given when the relic item is absent, the player already has the perk, or any
        // inventory slot already holds one.
        if (TickfallItems.RELIC == null || borrowed(player)) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(TickfallItems.RELIC)) return;
        }
        LoamPlay.give(player, new ItemStack(TickfallItems.RELIC));
    }

    // --------------------------------------------------------------------- combat

    private static void saber(ServerLevel level, ServerPlayer player, LivingEntity victim, float taken) {
        // The follow-up is a delayed hit 20 ticks later for 30% of the damage dealt, at least 1,
        // ignoring invulnerability frames. Example: taken 10 gives 3.0; taken 2 gives 0.6, raised
        // to 1.0. The saber gets a 20-tick cooldown and the victim one second of slowness.
        ItemStack stack = player.getMainHandItem();
        player.getCooldowns().addCooldown(stack, 20);
        victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0));
        Later hit = new Later();
        hit.dimension = level.dimension();
        hit.target = victim.getUUID();
        hit.owner = player.getUUID();
        hit.amount = Math.max(1.0F, taken * 0.3F);
        hit.when = level.getGameTime() + 20L;
        hit.ignore = true;
        LATER.add(hit);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, victim.getX(), victim.getY() + 1.0, victim.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.2, 0.2, 0.2, 0.0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, victim.getX(), victim.getY() + 1.0, victim.getZ(), 4, 0.2, 0.2, 0.2, 0.0);
        level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 1.0F);
        level.playSound(null, victim.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.5F, 1.5F);
        level.playSound(null, victim.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    /** One second later the hit comes back, stronger each time the same weapon is used again. */
    private static void echo(ServerLevel level, ServerPlayer player, TickfallMob knight, float taken) {
        // The signature is the main-hand item id (or "melee" for an empty hand) plus whether the
        // item has a use animation; the saber is always counted as melee even though it may have
        // one.
        String kind = player.getMainHandItem().isEmpty() ? "melee"
                : BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem()).toString();
        boolean ranged = player.getMainHandItem().getUseAnimation() != ItemUseAnimation.NONE
                && !player.getMainHandItem().is(TickfallItems.SABER);
        String signature = kind + (ranged ? "/ranged" : "/melee");
        Echo echo = ECHOES.computeIfAbsent(knight.getUUID(), id -> new Echo());
        // A fresh Echo has an empty signature, so the first hit always resets. Repeats of one
        // signature add 0.25 up to 1.0, so hits two to five give bonuses 0.25, 0.5, 0.75, 1.0;
        // switching weapons resets to 0.
        if (signature.equals(echo.signature)) {
            echo.bonus = Math.min(1.0, echo.bonus + 0.25);
        } else {
            echo.signature = signature;
            echo.bonus = 0.0;
        }
        echo.when = level.getGameTime() + 20L;
        // Example: taken 8 with bonus 0.5 gives an echo of 12.
        float scaled = taken * (float) (1.0 + echo.bonus);
        // An echo pool near the line between knight and player turns the echo onto the knight instead.
        boolean reflect = pool(level, knight, player);
        Later hit = new Later();
        hit.dimension = level.dimension();
        // The knight stays the owner either way, so a reflected echo is an indirect-magic hit from
        // the knight onto itself.
        hit.target = reflect ? knight.getUUID() : player.getUUID();
        hit.owner = knight.getUUID();
        hit.amount = scaled;
        hit.when = echo.when;
        hit.ignore = false;
        LATER.add(hit);
        // A ghostly knight is spawned at the player's position; spawn may return null, so ghost is
        // called only on success.
        TickfallMob copy = TickfallMobs.spawn(TickfallMobs.Kind.KNIGHT, level, player.getX(), player.getY(), player.getZ());
        if (copy != null) copy.ghost(3, 20);
        knight.voice("echo");
        LoamPlay.tell(player, "mineversity.tickfall.echo_knight.echo");
    }

    private static boolean pool(ServerLevel level, TickfallMob knight, ServerPlayer player) {
        Vec3 from = knight.position();
        Vec3 to = player.position();
        // Only echo-pool markers within 48 blocks of the knight's box are considered, and the
        // first one close enough wins.
        for (Entity marker : level.getEntitiesOfClass(Entity.class, knight.getBoundingBox().inflate(48.0),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_echo_pool"))) {
            Vec3 point = marker.position();
            Vec3 line = to.subtract(from);
            double length = line.length();
            // A knight and player at nearly the same spot give no usable line and would divide by
            // zero below.
            if (length < 0.01) continue;
            // The projection factor is clamped to 0..1 so the nearest point stays on the segment
            // between knight and player, not its extension.
            double along = Math.max(0.0, Math.min(1.0, point.subtract(from).dot(line) / (length * length)));
            Vec3 closest = from.add(line.scale(along));
            // Within 4 blocks (16 squared). Example: knight (0,0,0), player (10,0,0), marker
            // (5,0,3): along 0.5, closest (5,0,0), squared distance 9, so the echo reflects.
            if (closest.distanceToSqr(point) < 16.0) {
                knight.voice("mirror");
                return true;
            }
        }
        return false;
    }

    /** Bosses get a shorter stop and are immune to another one for ten seconds. */
    private static void freezeFrame(ServerLevel level, LivingEntity target) {
        long now = level.getGameTime();
        Long until = IMMUNE.get(target.getUUID());
        boolean boss = boss(target);
        // The immunity check runs before anything is applied; non-bosses never get an entry, so
        // they can be frozen again on every hit.
        if (until != null && now < until) return;
        // Besides the stop, every target gets heavy slowness for 30 ticks and mining fatigue for
        // 60 ticks.
        int ticks = boss ? 10 : 30;
        target.addEffect(new MobEffectInstance(ModEffects.TIME_STOPPED, ticks, 0));
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 4));
        target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 60, 1));
        if (boss) IMMUNE.put(target.getUUID(), now + 200L);
        target.setDeltaMovement(Vec3.ZERO);
    }

    private static boolean boss(LivingEntity living) {
        // A Tickfall mob counts as a boss by its kind's flag; any other entity counts if its type
        // is in the BOSSES tag.
        if (living instanceof TickfallMob mob && mob.kind() != null && mob.kind().boss) return true;
        return living.getType().builtInRegistryHolder().is(TickfallMobs.BOSSES);
    }

    /** Cuts five seconds off every active effect, dropping those that would end almost at once. */
    private static void drain(ServerPlayer player) {
        // The effect list is copied first because removeEffect changes the player's active effects
        // while the loop is running.
        List<MobEffectInstance> current = new ArrayList<>(player.getActiveEffects());
        for (MobEffectInstance effect : current) {
            int left = effect.getDuration() - 100;
            player.removeEffect(effect.getEffect());
            // Each effect is removed and re-added with 100 ticks less; e.g. 300 ticks becomes 200,
            // while 105 would leave 5, which is not over 10, so it is simply dropped.
            if (left > 10) {
                player.addEffect(new MobEffectInstance(effect.getEffect(), left, effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            }
        }
    }

    // --------------------------------------------------------------------- ticks

    private static void pockets(ServerLevel level, ServerPlayer player, long now) {
        // Kinds are collected into a set so overlapping pockets of the same kind apply their
        // effects only once.
        Set<String> inside = new HashSet<>();
        for (Entity marker : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(32.0),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_time_pocket"))) {
            // Marker pockets default to radius 8 and kind slow when their data lacks those fields.
            double radius = TickfallData.num(marker, "radius", 8.0);
            if (player.position().distanceToSqr(marker.position()) > radius * radius) continue;
            inside.add(TickfallData.text(marker, "kind", "slow"));
        }
        for (Pocket pocket : POCKETS) {
            // Pockets in another dimension or already past their expiry are skipped here and
            // pruned at the end.
            if (pocket.dimension != level.dimension() || (pocket.until > 0L && now > pocket.until)) continue;
            if (player.position().distanceToSqr(pocket.x, pocket.y, pocket.z)
                    <= pocket.radius * pocket.radius) {
                inside.add(pocket.kind);
            }
        }
        // Effects last 40 ticks and are renewed on each call while inside, so they wear off about
        // two seconds after leaving.
        if (inside.contains("slow")) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 40, 0, false, false, true));
        }
        if (inside.contains("fast")) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 1, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 40, 1, false, false, true));
        }
        if (inside.contains("cast")) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 1, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 1, false, false, true));
            // Inside a cast pocket, non-player living entities within 6 blocks of the player get
            // strong slowness unless their type is in POCKET_IMMUNE.
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6.0))) {
                if (living instanceof Player || living.getType().builtInRegistryHolder().is(TickfallMobs.POCKET_IMMUNE)) continue;
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 3, false, false, true));
            }
        }
        // Pruning happens after effects are applied, using the same expiry test, so a pocket still
        // counts on its final tick.
        POCKETS.removeIf(pocket -> pocket.until > 0L && now > pocket.until);
    }

    /**
     * Each sundial gnomon grows slow or fast pockets around itself; once one of its
     * core blocks is broken, every pocket it grew fades out within thirty seconds.
     */
    private static void dials(ServerLevel level, ServerPlayer player, long now) {
        // Gnomon state is created lazily the first time a player comes within 80 blocks of the
        // marker.
        for (Entity marker : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(80.0),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_sundial_gnomon"))) {
            Gnomon gnomon = DIALS.computeIfAbsent(marker.getUUID(), id -> new Gnomon());
            // The first scan records every non-air block from the marker's block up to 10 above as
            // the core, and schedules the first pocket.
            if (gnomon.core.isEmpty()) {
                BlockPos at = marker.blockPosition();
                for (int y = 0; y <= 10; y++) {
                    BlockPos pos = at.above(y);
                    if (!level.getBlockState(pos).isAir()) gnomon.core.add(pos.immutable());
                }
                gnomon.next = now + (long) TickfallData.num(marker, "pocket_every_ticks", 900.0);
            }
            // Any core block turning to air marks the dial broken for good and sets the fade time
            // 600 ticks ahead.
            if (!gnomon.broken) {
                for (BlockPos pos : gnomon.core) {
                    if (!level.getBlockState(pos).isAir()) continue;
                    gnomon.broken = true;
                    gnomon.fade = now + 600L;
                    break;
                }
            }
            gnomon.pockets.removeIf(pocket -> pocket.until > 0L && now > pocket.until);
            if (gnomon.broken) {
                for (Pocket pocket : gnomon.pockets) {
                    // Pockets with no expiry or one past the fade time are cut to the fade time;
                    // these are the same objects held in POCKETS, so the shared list fades too.
                    if (pocket.until == 0L || pocket.until > gnomon.fade) pocket.until = gnomon.fade;
                }
                continue;
            }
            // A new pocket is grown only when the timer has run out and fewer than max_pockets
            // (default 5) exist.
            if (now < gnomon.next) continue;
            if (gnomon.pockets.size() >= (int) TickfallData.num(marker, "max_pockets", 5.0)) continue;
            gnomon.next = now + (long) TickfallData.num(marker, "pocket_every_ticks", 900.0);
            double reach = TickfallData.num(marker, "radius", 64.0);
            // A random angle and distance up to reach pick the spot, with y taken from the
            // WORLD_SURFACE heightmap and the pocket centered on the block.
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            double dist = level.getRandom().nextDouble() * reach;
            int x = (int) Math.floor(marker.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(marker.getZ() + Math.sin(angle) * dist);
            int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z);
            String kind = level.getRandom().nextBoolean() ? "slow" : "fast";
            // Radius 6 with until 0, so it lasts until the dial is broken and then fades.
            Pocket pocket = new Pocket(level.dimension(), x + 0.5, y, z + 0.5, 6.0, kind, 0L);
            gnomon.pockets.add(pocket);
            POCKETS.add(pocket);
        }
    }

    /** Every two seconds an escapement gear turns a nearby player around its center. */
    private static void gears(ServerLevel level, ServerPlayer player, long now) {
        // Runs only on game times divisible by 40, i.e. every two seconds.
        if (now % 40 != 0) return;
        for (Entity marker : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(24.0),
                e -> e.getType() == EntityTypes.MARKER && e.entityTags().contains("mv_escapement_gear"))) {
            // A gear acts on players within its radius (default 5) and no more than 3 blocks above
            // or below it; only the first matching gear turns the player each step.
            double radius = TickfallData.num(marker, "radius", 5.0);
            if (player.distanceToSqr(marker) > radius * radius
                    || Math.abs(player.getY() - marker.getY()) > 3.0) continue;
            double angle = Math.toRadians(TickfallData.num(marker, "degrees_per_step", 45.0));
            double dx = player.getX() - marker.getX();
            double dz = player.getZ() - marker.getZ();
            // Standard 2D rotation of the offset about the marker. Example: offset dx 2, dz 0 at
            // 90 degrees becomes dx 0, dz 2.
            double x = marker.getX() + dx * Math.cos(angle) - dz * Math.sin(angle);
            double z = marker.getZ() + dx * Math.sin(angle) + dz * Math.cos(angle);
            // The player's height is unchanged and yaw turns by a fixed 45 degrees.
            player.teleportTo(level, x, player.getY(), z, Set.of(), player.getYRot() + 45.0F,
                    player.getXRot(), true);
            TickfallBlocks.play(level, marker.blockPosition(), "event.tickfall.escapement_step");
            break;
        }
    }

    /** Walking up to a frozen mob wakes it; time-stopped mobs nearby are held in place. */
    private static void wake(ServerLevel level, ServerPlayer player) {
        // Only tagged mobs whose AI is off count as frozen; coming within 1.6 blocks restores
        // their AI and sound.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(2.0),
                e -> e.entityTags().contains("mv_frozen_mob") && e.isNoAi())) {
            if (mob.distanceTo(player) < 1.6F) {
                mob.setNoAi(false);
                mob.setSilent(false);
            }
        }
        // Every time-stopped mob within 32 blocks of the player is held each tick and recorded so
        // release() can undo it.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0))) {
            if (!mob.hasEffect(ModEffects.TIME_STOPPED)) continue;
            mob.setDeltaMovement(Vec3.ZERO);
            mob.setNoGravity(true);
            mob.setNoAi(true);
            HELD.add(mob.getUUID());
        }
    }

    private static void release(ServerLevel level) {
        // The set is shared across levels; getEntity looks only in this level, so entries for mobs
        // elsewhere or not loaded are skipped and kept.
        Iterator<UUID> held = HELD.iterator();
        while (held.hasNext()) {
            Entity entity = level.getEntity(held.next());
            if (!(entity instanceof Mob mob) || mob.level() != level) continue;
            // A still-stopped mob stays in the set with its motion zeroed.
            if (mob.hasEffect(ModEffects.TIME_STOPPED)) {
                mob.setDeltaMovement(Vec3.ZERO);
                continue;
            }
            held.remove();
            // Tagged frozen mobs keep AI off after release, leaving them for wake() to restore
            // when approached.
            if (mob.entityTags().contains("mv_frozen_mob")) continue;
            mob.setNoAi(false);
            // These four kinds get AI back but stay without gravity.
            if (mob instanceof TickfallMob tick
                    && (tick.kind() == TickfallMobs.Kind.MOTH || tick.kind() == TickfallMobs.Kind.SCOUT
                    || tick.kind() == TickfallMobs.Kind.PENDULUM || tick.kind() == TickfallMobs.Kind.SPRING)) continue;
            mob.setNoGravity(false);
        }
    }

    private static void hold(ServerLevel level, long now) {
        // Expired freezes are pruned before pinning, so the remaining entries are all active.
        FROZEN.entrySet().removeIf(entry -> now > entry.getValue().until);
        for (Freeze freeze : FROZEN.values()) {
            if (freeze.dimension != level.dimension()) continue;
            Entity entity = level.getEntity(freeze.id);
            if (entity == null) continue;
            entity.setPos(freeze.x, freeze.y, freeze.z);
            entity.setDeltaMovement(Vec3.ZERO);
        }
        for (ServerPlayer player : level.players()) {
            // Projectiles near each player are checked; one near two players is seen twice, but
            // the tag keeps it from being halved twice.
            for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, player.getBoundingBox().inflate(32.0))) {
                slowProjectile(level, projectile);
            }
            for (TickfallMob moth : level.getEntitiesOfClass(TickfallMob.class, player.getBoundingBox().inflate(16.0),
                    m -> m.kind() == TickfallMobs.Kind.MOTH)) {
                // Moths inside a slow pocket are stopped on each call.
                if (inSlow(level, moth.position())) moth.setDeltaMovement(Vec3.ZERO);
            }
        }
    }

    private static void slowProjectile(ServerLevel level, Projectile projectile) {
        boolean slow = inSlow(level, projectile.position());
        boolean tagged = projectile.entityTags().contains("mv_pocket_half");
        // Entering a slow area halves velocity once and tags the projectile; leaving it doubles
        // velocity back and clears the tag. Example: speed 1.2 drops to 0.6, then returns to 1.2
        // on exit. POCKET_IMMUNE types are never halved.
        if (slow && !tagged && !projectile.getType().builtInRegistryHolder().is(TickfallMobs.POCKET_IMMUNE)) {
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(0.5));
            projectile.addTag("mv_pocket_half");
        } else if (!slow && tagged) {
            projectile.setDeltaMovement(projectile.getDeltaMovement().scale(2.0));
            projectile.removeTag("mv_pocket_half");
        }
    }

    private static boolean inSlow(ServerLevel level, Vec3 pos) {
        for (Entity marker : level.getEntitiesOfClass(Entity.class,
                new AABB(pos, pos).inflate(16.0), e -> e.getType() == EntityTypes.MARKER
                        && e.entityTags().contains("mv_time_pocket"))) {
            if ("fast".equals(TickfallData.text(marker, "kind", "slow"))) continue;
            double radius = TickfallData.num(marker, "radius", 8.0);
            if (pos.distanceToSqr(marker.position()) <= radius * radius) return true;
        }
        // Among created pockets, only the exact kind slow counts.
        for (Pocket pocket : POCKETS) {
            if (pocket.dimension == level.dimension() && "slow".equals(pocket.kind)
                    && pos.distanceToSqr(pocket.x, pocket.y, pocket.z) <= pocket.radius * pocket.radius) return true;
        }
        return false;
    }

    /**
     * One queued hit; when is an absolute game time and ignore clears the target's invulnerability
     * frames first.
     */
    private static final class Later {
        private ResourceKey<Level> dimension;
        private UUID target;
        private UUID owner;
        private float amount;
        private long when;
        private boolean ignore;
    }

    private static final class Echo {
        /**
         * Starts empty so the first hit on a knight never matches and always resets the bonus.
         */
        private String signature = "";
        /**
         * Extra damage fraction, 0 to 1, added to the base hit.
         */
        private double bonus;
        /**
         * Game time of the latest echo hit; the record is dropped 40 ticks after it.
         */
        private long when;
    }

    private static void fragments(ServerLevel level) {
        // Fragment items within 64 blocks of any player are set never to despawn.
        if (TickfallItems.FRAGMENT == null) return;
        for (ServerPlayer player : level.players()) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(64.0),
                    entity -> entity.getItem().is(TickfallItems.FRAGMENT))) {
                item.setUnlimitedLifetime();
            }
        }
    }

    // --------------------------------------------------------------------- small

    private static void slip(ServerLevel level, ServerPlayer player, long now) {
        // Dashes require being off cooldown, not stopped, wearing the full set, sneaking,
        // airborne, moving horizontally and still rising.
        Long until = DASH.get(player.getUUID());
        if (until != null && now < until) return;
        if (player.hasEffect(ModEffects.TIME_STOPPED)) return;
        if (!plated(player) || !player.isShiftKeyDown() || player.onGround()) return;
        if (player.getDeltaMovement().horizontalDistanceSqr() < 0.01) return;
        if (player.getDeltaMovement().y <= 0.0) return; // mid-fall, not a jump
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves no horizontal direction to dash along.
        if (flat.lengthSqr() < 0.01) return;
        // The player moves 4 blocks along the flattened look direction, gets 10 invulnerable
        // ticks, and can dash again 120 ticks later.
        Vec3 step = flat.normalize().scale(4.0);
        player.teleportTo(level, player.getX() + step.x, player.getY(), player.getZ() + step.z,
                Set.of(), player.getYRot(), player.getXRot(), true);
        player.setInvulnerableTime(10);
        DASH.put(player.getUUID(), now + 120L);
    }

    private static boolean plated(ServerPlayer player) {
        // All four armour slots must hold items in the horologe_plate_armor tag.
        int pieces = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.is(net.minecraft.tags.TagKey.create(Registries.ITEM,
                    Mineversity.id("horologe_plate_armor")))) pieces++;
        }
        return pieces >= 4;
    }

    // --------------------------------------------------------------------- relic

    private static void remember(ServerPlayer player) {
        List<Sample> samples = HISTORY.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
        samples.add(new Sample(player.position(), player.getHealth()));
        // Dropping the oldest sample caps the list at 20, so index 0 is the position and health
        // from about 20 calls back.
        if (samples.size() > 20) samples.remove(0);
    }

    private static boolean borrowed(ServerPlayer player) {
        // The perk is an attack-damage modifier with the PERK id; a player without that attribute
        // never has it.
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        return attack != null && attack.hasModifier(PERK);
    }

    private static final class Sample {

        /**
         * A snapshot of the player's position and health taken on one tick.
         */
        private final Vec3 pos;
        private final float health;

        private Sample(Vec3 pos, float health) {
            this.pos = pos;
            this.health = health;
        }
    }

    private static boolean rewind(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        long now = level.getGameTime();
        // Fails without acting while on cooldown or with no history, which lets the lethal hit
        // land.
        Long until = REWIND.get(player.getUUID());
        if (until != null && now < until) return false;
        List<Sample> samples = HISTORY.get(player.getUUID());
        if (samples == null || samples.isEmpty()) return false;
        // The oldest kept sample is the rewind point; health is restored to its value but at least
        // 1.
        Sample sample = samples.get(0);
        player.teleportTo(level, sample.pos.x, sample.pos.y, sample.pos.z, Set.of(),
                player.getYRot(), player.getXRot(), true);
        player.setHealth(Math.max(1.0F, sample.health));
        // A successful rewind locks the next one for 1200 ticks.
        REWIND.put(player.getUUID(), now + 1200L);
        return true;
    }

    /** Adds one charge to each ray and blaster that is not currently in use. */
    private static void regen(ServerPlayer player) {
        // Scans every inventory slot, skipping the item in active use by identity.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.is(TickfallItems.RAY) && !stack.is(TickfallItems.BLASTER)) continue;
            if (player.isUsingItem() && player.getUseItem() == stack) continue;
            // A missing charge counts as full (30); a stack below 30 gains one per call.
            int charge = stack.getOrDefault(LoamItems.CHARGE, 30);
            if (charge < 30) stack.set(LoamItems.CHARGE, charge + 1);
        }
    }

    private static boolean charge(ServerPlayer player, ItemStack stack, int cost) {
        // Cap 30 matches regen's maximum; callers stop when this returns false.
        return WeaponHits.payCharge(player, stack, cost, 30);
    }


    private static int shots(ItemStack stack) {
        // A missing custom data or Shots key reads as 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("Shots", 0);
    }

    private static void writeShots(ItemStack stack, int shots) {
        // The tag is copied, changed, and set back as new custom data.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt("Shots", shots);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The model frame alternates 0 and 1 by parity and is 12 on every 12th shot; e.g. shots 7
        // gives 1, 8 gives 0, 12 gives 12.
        float frame = shots % 12 == 0 ? 12.0F : shots % 2;
        stack.set(DataComponents.CUSTOM_MODEL_DATA,
                new CustomModelData(List.of(frame), List.of(), List.of(), List.of()));
    }

    private static void freeze(ServerLevel level, Entity entity, int ticks) {
        // Snapshots the current position; a second freeze on the same entity replaces the first.
        Freeze freeze = new Freeze();
        freeze.dimension = level.dimension();
        freeze.id = entity.getUUID();
        freeze.x = entity.getX();
        freeze.y = entity.getY();
        freeze.z = entity.getZ();
        freeze.until = level.getGameTime() + ticks;
        FROZEN.put(entity.getUUID(), freeze);
    }

    private static LivingEntity look(ServerLevel level, ServerPlayer player, double range) {
        // Like lookEntity, but a non-living nearest hit yields null rather than passing the ray
        // on.
        Entity found = lookEntity(level, player, range);
        return found instanceof LivingEntity living ? living : null;
    }

    private static Entity lookEntity(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        Entity found = null;
        // Only entities whose clip point is within range are kept, and the closest wins.
        double best = range * range;
        for (Entity entity : level.getEntities(player, player.getBoundingBox().inflate(range),
                candidate -> candidate.isAlive() && candidate != player)) {
            // Only entity boxes, grown by 0.3, are tested against the eye-to-end segment;
            // candidates are living-state entities other than the player inside its box grown by
            // range.
            Optional<Vec3> clip = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (clip.isEmpty()) continue;
            double dist = eye.distanceToSqr(clip.get());
            if (dist < best) {
                best = dist;
                found = entity;
            }
        }
        return found;
    }

    private static final class Freeze {

        /**
         * Dimension and UUID locate the entity; x, y and z are where it is pinned, and until is
         * the game time the pin ends.
         */
        private ResourceKey<Level> dimension;
        private UUID id;
        private double x;
        private double y;
        private double z;
        private long until;
    }

    private static final class Pocket {

        /**
         * Center, radius and kind are fixed; until is mutable so a broken dial can shorten it.
         */
        private final ResourceKey<Level> dimension;
        private final double x;
        private final double y;
        private final double z;
        private final double radius;
        private final String kind;
        private long until;

        private Pocket(ResourceKey<Level> dimension, double x, double y, double z,
                double radius, String kind, long until) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
            this.kind = kind;
            this.until = until;
        }
    }

    private static final class Gnomon {

        /**
         * next is when the next pocket may grow; fade is when a broken dial's pockets end.
         */
        private long next;
        private boolean broken;
        private long fade;
        /**
         * Core positions are recorded once, and any of them turning to air breaks the dial.
         */
        private final List<BlockPos> core = new ArrayList<>();
        private final List<Pocket> pockets = new ArrayList<>();
    }

    /** Saved flag recording whether the gate has been opened. */
    public static final class GateMark extends SavedData {

        /**
         * A missing gate field decodes as false.
         */
        public static final Codec<GateMark> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("gate", false).forGetter(mark -> mark.gate)
        ).apply(instance, GateMark::new));

        public boolean gate;

        public GateMark(boolean gate) {
            this.gate = gate;
        }

        /**
         * Used by DATA when a level has no stored mark yet.
         */
        public static GateMark fresh() {
            return new GateMark(false);
        }
    }
}
