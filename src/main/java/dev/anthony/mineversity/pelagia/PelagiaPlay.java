/*
 * Runs the server-side gameplay of the Pelagia Nox dimension from two tick entry points and a set
 * of hooks. The per-player tick works in a fixed order: suit, held weapons, hypnosis, breath
 * warnings, bell stations, then weapon charge regeneration. The server tick drives short-lived
 * down-currents and keeps fragment drops near players from despawning. Hooks from damage, block
 * breaking and block use feed hypnosis, wraith reveals and lure lighting. Runtime state lives in
 * static maps keyed by entity UUID, shared across all levels, while the gate flag is stored per
 * level as saved data through DATA.
 */
package dev.anthony.mineversity.pelagia;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PlanetForms;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.item.WeaponHits;
import dev.anthony.mineversity.loam.LoamItems;
import dev.anthony.mineversity.loam.LoamPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Pelagia Nox gameplay: the abyssal suit, the weapons, hypnosis, the lures
 * and the dimension's hooks into vanilla.
 */
public final class PelagiaPlay {

    /**
     * Only static members; the class is never instantiated.
     */
    private PelagiaPlay() {
    }

    /** The abyssal suit's swim-speed modifier. */
    public static final Identifier SWIM = Mineversity.id("abyssal_suit/swim");

    /**
     * computeIfAbsent builds a TideMark through fresh when the level has none stored, and CODEC
     * reads and writes it under the pelagia_tide id.
     */
    public static final SavedDataType<TideMark> DATA = new SavedDataType<>(
        Mineversity.id("pelagia_tide"), TideMark::fresh, TideMark.CODEC, null);

    /** The game time at which each player started holding the beam. */
    private static final Map<UUID, Long> BEAM_AT = new HashMap<>();
    /**
     * The ray's hits on each target. Three hits, each within four seconds of
     * the last, hypnotise it.
     */
    private static final Map<UUID, Hits> RAYS = new HashMap<>();
    /** Who hypnotised each player. */
    private static final Map<UUID, UUID> HYPNOSIS = new HashMap<>();
    /** Until which game time each wraith stays revealed. */
    private static final Map<UUID, Long> SHOWN = new HashMap<>();
    /** The last bell station each player heard, so the same station does not play twice. */
    private static final Map<UUID, Integer> BELL = new HashMap<>();
    /** Active down-currents, each pulling living entities downward until it expires. */
    private static final List<Column> COLUMNS = new ArrayList<>();
    /** The Y levels of the bell stations. */
    private static final int[] STATIONS = {80, 112, 144, 176};

    /**
     * Per-level saved data holding whether the gate has been opened; markGate is its only writer
     * and flags it dirty so the change is saved.
     */
    public static final class TideMark extends SavedData {
        /**
         * A missing gate field decodes as false, so data saved without it reads as a closed gate.
         */
        public static final Codec<TideMark> CODEC = RecordCodecBuilder.create(g -> g.group(
            Codec.BOOL.optionalFieldOf("gate", false).forGetter(mark -> mark.gate)).apply(g, TideMark::new));
        public boolean gate;

        public TideMark(boolean gate) {
            this.gate = gate;
        }

        /**
         * Used by DATA when nothing is saved yet, so the gate starts closed.
         */
        public static TideMark fresh() {
            return new TideMark(false);
        }
    }

    /** The ray's hit count on one target and the time of the last hit. */
    private static final class Hits {
        /**
         * Hits inside the memory window; set back to zero after it reaches three, or when more
         * than 80 ticks pass between hits.
         */
        private int count;
        /**
         * Game time of the latest hit; it starts at 0, so a target's first hit is compared against
         * time zero.
         */
        private long at;
    }

    /** A down-current at a point, active until a game time. */
    private static final class Column {
        /**
         * A dimension key rather than the level, so tickServer looks the level up each tick and
         * drops the current if that level is no longer there.
         */
        private final ResourceKey<Level> dimension;
        private final double x;
        private final double y;
        private final double z;
        /**
         * Last game tick on which the current still runs; tickServer removes it on the first tick
         * past this.
         */
        private final long until;

        private Column(ResourceKey<Level> dimension, double x, double y, double z, long until) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.until = until;
        }
    }

    /** The per-player tick. */
    public static void tick(ServerPlayer player) {
        // Client-side player objects are skipped; every step below needs a ServerLevel.
        if (!(player.level() instanceof ServerLevel level)) return;
        suit(level, player);
        weapons(level, player);
        hypnosis(level, player);
        breath(level, player);
        bell(level, player);
        // Regeneration keys off level game time, so every player in a level regenerates on the
        // same ticks.
        regen(player, level.getGameTime());
    }

    /**
     * Runs the down-currents and keeps fragment items near players from
     * despawning.
     */
    public static void tickServer(MinecraftServer server) {
        // An explicit iterator, so expired entries can be removed while walking the list.
        Iterator<Column> columns = COLUMNS.iterator();
        while (columns.hasNext()) {
            Column column = columns.next();
            ServerLevel level = server.getLevel(column.dimension);
            // A current made by downColumn at game time 1000 runs through tick 1060 and is dropped
            // at 1061; one whose level is not loaded is dropped at once.
            if (level == null || level.getGameTime() > column.until) {
                columns.remove();
                continue;
            }
            level.sendParticles(ParticleTypes.BUBBLE, column.x, column.y, column.z, 6, 0.2, 0.8, 0.2, 0.02);
            // The box is 2.4 blocks wide and spans from two blocks below the point to one above;
            // every living thing inside is pushed down by 0.08 each tick, on top of its own
            // velocity.
            for (LivingEntity rider : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(column.x - 1.2, column.y - 2.0, column.z - 1.2, column.x + 1.2, column.y + 1.0, column.z + 1.2),
                Entity::isAlive)) {
                rider.push(0, -0.08, 0);
            }
        }
        // Fragment items within 32 blocks of any player in any level are set never to despawn; the
        // check repeats every tick, so an item only has to be near a player once.
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class,
                    player.getBoundingBox().inflate(32),
                    it -> it.getItem().is(PelagiaItems.FRAGMENT))) {
                    item.setUnlimitedLifetime();
                }
            }
        }
    }

    // --- Hooks -------------------------------------------------------------

    /** A hypnotised player cannot hit anything. */
    public static boolean allow(LivingEntity target, DamageSource source, float amount) {
        // Returning false cancels the damage: anything whose source entity is a hypnotised player
        // is refused, whatever the target.
        return !(source.getEntity() instanceof Player attacker && attacker.hasEffect(ModEffects.HYPNOTIZED));
    }

    /** The first hit from anything that is not their charmer breaks the hold. */
    public static void afterDamage(LivingEntity target, DamageSource source, float amount) {
        if (!(target instanceof ServerPlayer player) || !player.hasEffect(ModEffects.HYPNOTIZED)) return;
        Entity attacker = source.getEntity();
        // Damage with no source entity, such as drowning or falling, never breaks the hold.
        if (attacker == null) return;
        UUID charmer = HYPNOSIS.get(player.getUUID());
        // A null charmer, which hypnotize records when it gets no source, lets any attacker break
        // the hold; only hits by the recorded charmer leave it in place.
        if (charmer == null || !charmer.equals(attacker.getUUID())) breakHypnosis(player);
    }

    /** Breaking kelp near a hide marker reveals a nearby kelpwraith. */
    public static void onBreak(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof ServerLevel server)) return;
        if (!state.is(net.minecraft.world.level.block.Blocks.KELP) && !state.is(net.minecraft.world.level.block.Blocks.KELP_PLANT)) {
            return;
        }
        // A hide marker is a marker entity tagged mv_kelp_hide within three blocks of the broken
        // kelp; without one, breaking kelp does nothing here.
        boolean marked = !server.getEntitiesOfClass(Entity.class, new AABB(pos).inflate(3),
            it -> it.getType() == net.minecraft.world.entity.EntityTypes.MARKER && it.entityTags().contains("mv_kelp_hide")).isEmpty();
        if (!marked) return;
        // Only the first wraith found within 48 blocks is revealed, for 120 ticks; the return at
        // the end of the loop body stops the search.
        for (PelagiaMob wraith : server.getEntitiesOfClass(PelagiaMob.class, new AABB(pos).inflate(48),
            it -> it.kind() == PelagiaMobs.Kind.WRAITH)) {
            reveal(server, wraith, server.getGameTime() + 120);
            PelagiaBlocks.play(server, pos, "entity.kelpwraith.reveal");
            for (ServerPlayer nearby : server.players()) {
                // 1024 is 32 squared, so players within 32 blocks of the kelp get the message.
                if (nearby.distanceToSqr(Vec3.atCenterOf(pos)) < 1024) {
                    LoamPlay.tell(nearby, "mineversity.pelagia_nox.kelpwraith.reveal");
                }
            }
            return;
        }
    }

    // --- Pelagia: the special blocks ---------------------------------------

    /** Relights an unlit lure. */
    public static InteractionResult useLamp(Player player, Level level, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        // Anything other than an unlit lure passes, so other interactions go ahead and a lit lure
        // is never relit.
        if (!(state.getBlock() instanceof PlanetForms.Lure) || !state.hasProperty(PlanetForms.LIT)
            || state.getValue(PlanetForms.LIT)) {
            return InteractionResult.PASS;
        }
        // Only the server changes the block and plays the sound; the client still returns SUCCESS
        // so the use shows on its side.
        if (!level.isClientSide()) {
            level.setBlock(hit.getBlockPos(), state.setValue(PlanetForms.LIT, true), Block.UPDATE_ALL);
            if (level instanceof ServerLevel server) {
                PelagiaBlocks.play(server, hit.getBlockPos(), "entity.lamplighter_abbot.relight");
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Marks the gate as open in this level's saved data, once. */
    public static void markGate(ServerLevel level) {
        // computeIfAbsent creates a closed-gate TideMark on first access; setDirty runs only when
        // the flag flips, so repeat calls change and save nothing.
        TideMark data = level.getDataStorage().computeIfAbsent(DATA);
        if (!data.gate) {
            data.gate = true;
            data.setDirty();
        }
    }

    /** Whether the gate is open in this level. */
    public static boolean gateOpen(ServerLevel level) {
        // Reading also creates the data, so a level that was never marked reads as closed.
        return level.getDataStorage().computeIfAbsent(DATA).gate;
    }

    /** Snuffs the lure at the position, on the server only. */
    public static void snuffBlock(Player player, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) snuffLamp(server, pos);
    }

    /** Puts out a lit lure and plays its snuff sounds. */
    public static void snuffLamp(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Only a lit lure is snuffed; an unlit lure or any other block returns with no sound.
        if (!(state.getBlock() instanceof PlanetForms.Lure) || !state.hasProperty(PlanetForms.LIT)
            || !state.getValue(PlanetForms.LIT)) return;
        level.setBlock(pos, state.setValue(PlanetForms.LIT, false), Block.UPDATE_ALL);
        PelagiaBlocks.play(level, pos, "event.pelagia_nox.lamp_snuff");
        // The second sound is looked up by id; if the lookup gives null it is skipped, while the
        // first sound has already played.
        SoundEvent snuffed = BuiltInRegistries.SOUND_EVENT.getValue(Mineversity.id("entity.lamplighter_abbot.snuffed"));
        if (snuffed != null) level.playSound(null, pos, snuffed, SoundSource.HOSTILE, 0.7F, 1.0F);
    }

    // --- Pelagia: the special items ----------------------------------------

    /** A light level of 8 or better where the player stands, or from the held block. */
    public static boolean lit(Player player) {
        // Always false off the server.
        if (!(player.level() instanceof ServerLevel level)) return false;
        // Light at the player's block position; a held block item counts with its default state's
        // emission. In a spot reading 3 while holding a block that emits 14, emission becomes 14
        // and the result is true; with empty hands in the same spot it is false.
        int emission = level.getMaxLocalRawBrightness(player.blockPosition());
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof BlockItem block) {
            emission = Math.max(emission, block.getBlock().defaultBlockState().getLightEmission());
        }
        return emission >= 8;
    }

    // --- The special set ---------------------------------------------------

    public static boolean fullSuit(Player player) {
        // All four armour slots must hold the suit pieces, each looked up by id in the item
        // registry on every call.
        return player.getItemBySlot(EquipmentSlot.HEAD).is(BuiltInRegistries.ITEM.getValue(Mineversity.id("abyssal_suit_helmet")))
            && player.getItemBySlot(EquipmentSlot.CHEST).is(BuiltInRegistries.ITEM.getValue(Mineversity.id("abyssal_suit_chestplate")))
            && player.getItemBySlot(EquipmentSlot.LEGS).is(BuiltInRegistries.ITEM.getValue(Mineversity.id("abyssal_suit_leggings")))
            && player.getItemBySlot(EquipmentSlot.FEET).is(BuiltInRegistries.ITEM.getValue(Mineversity.id("abyssal_suit_boots")));
    }

    /** The full suit gives faster swimming, water breathing, and night vision below Y 140. */
    private static void suit(ServerLevel level, ServerPlayer player) {
        // The modifier is transient, so it is not saved with the player and must be reapplied,
        // which this per-tick call does; 0.3 with ADD_MULTIPLIED_TOTAL multiplies the final value
        // by 1.3.
        AttributeInstance swim = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (swim != null) {
            if (fullSuit(player)) {
                swim.addOrUpdateTransientModifier(new AttributeModifier(SWIM, 0.3,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else if (swim.hasModifier(SWIM)) {
                // Removed as soon as any piece comes off, so the bonus never outlives the full
                // set.
                swim.removeModifier(SWIM);
            }
        }
        if (!fullSuit(player)) return;
        // Forty ticks, refreshed each tick, so water breathing lasts at most two seconds after the
        // suit comes off.
        player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 40, 0, false, false, true));
        if (player.getBlockY() < 140) {
            // Refreshed each tick below Y 140; rising above it or removing a piece leaves up to
            // 220 ticks still running.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false, true));
        }
    }

    // --- Pelagia: the weapons ----------------------------------------------

    /** Server-side handling of the Pelagia weapon being used. */
    private static void weapons(ServerLevel level, ServerPlayer player) {
        // Releasing or not using an item clears the beam start, so the next beam use begins its
        // free second again.
        if (!player.isUsingItem()) {
            BEAM_AT.remove(player.getUUID());
            return;
        }
        ItemStack stack = player.getUseItem();
        long now = level.getGameTime();

        // How many ticks the current use has lasted; the thresholds below are counted in these
        // ticks.
        int used = player.getTicksUsingItem();

        // Charge and lantern fire by themselves once held for four ticks: the use ends, a cooldown
        // starts (30 and 200 ticks) and one item is used up unless the player is in creative build
        // mode.
        if (stack.is(PelagiaItems.CHARGE) && used >= 4) {
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 30);
            dev.anthony.mineversity.pelagia.PelagiaShot.charge(level, player);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            return;
        }
        if (stack.is(PelagiaItems.LANTERN) && used >= 4) {
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 200);
            dev.anthony.mineversity.pelagia.PelagiaShot.lantern(level, player);
            if (!player.getAbilities().instabuild) stack.shrink(1);
            return;
        }

        if (stack.is(PelagiaItems.RAY)) {
            // The ray fires once, after ten ticks of holding, and pays three charge; without
            // enough charge the use just ends with no shot and no cooldown. The sounds and the
            // 14-tick cooldown happen even when nothing is in sight.
            if (used >= 10) {
                if (!charge(player, stack, 3)) {
                    player.stopUsingItem();
                    return;
                }
                LivingEntity hit = look(level, player, 48);
                if (hit != null) {
                    // 36 damage before boost, or 37.8 with the lowlight perk; rayHit then counts
                    // the hit toward hypnosis.
                    hit.hurtServer(level, WeaponHits.beam(level, player, null), boost(player, 36));
                    rayHit(level, player, hit, now);
                    rayLine(level, player, hit);
                }
                level.playSound(null, player.blockPosition(), SoundEvents.GUARDIAN_ATTACK,
                    SoundSource.PLAYERS, 0.7F, 1.1F);
                level.playSound(null, player.blockPosition(), SoundEvents.CONDUIT_ATTACK_TARGET,
                    SoundSource.PLAYERS, 0.5F, 1.2F);
                level.playSound(null, player.blockPosition(), SoundEvents.GLOW_SQUID_SQUIRT,
                    SoundSource.PLAYERS, 0.4F, 1.3F);
                player.stopUsingItem();
                player.getCooldowns().addCooldown(stack, 14);
            }
            return;
        }

        if (!stack.is(PelagiaItems.BEAM)) {
            // The scepter acts after twelve ticks and ends the use first, so failing to pay 22
            // mana ends it with no effect and no cooldown.
            if (stack.is(PelagiaItems.SCEPTER) && used >= 12) {
                player.stopUsingItem();
                // Sneaking grants conduit power instead of casting the wave.
                if (player.isShiftKeyDown()) {
                    if (!dev.anthony.mineversity.lore.LoreService.spendMana(player, 22)) return;
                    // Sneaking trades the wave for 300 ticks, fifteen seconds, of conduit power at
                    // the same mana cost.
                    player.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 300, 0));
                    player.getCooldowns().addCooldown(stack, 20);
                    level.playSound(null, player.blockPosition(), SoundEvents.CONDUIT_ACTIVATE,
                        SoundSource.PLAYERS, 0.8F, 1.0F);
                    return;
                }
                if (!dev.anthony.mineversity.lore.LoreService.spendMana(player, 22)) return;
                dev.anthony.mineversity.pelagia.PelagiaShot.wave(level, player);
                player.getCooldowns().addCooldown(stack, 20);
                return;
            }
            return;
        }
        // The start tick is stored on the first beam tick and kept until release, the cap or a
        // failed payment; all timing below is elapsed ticks since then.
        long started = BEAM_AT.computeIfAbsent(player.getUUID(), k -> now);
        if (now - started < 20) return; // first second is free
        // At 160 elapsed ticks the use ends with a 40-tick cooldown, and the start is cleared for
        // the next use.
        if (now - started >= 160) {
            // Eight seconds of beam at most, then a two-second cooldown.
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 40);
            BEAM_AT.remove(player.getUUID());
            return;
        }
        // One charge is paid every ten ticks from tick 20 on; from a full 30, the payments at 20,
        // 30 ... 150 cost 14 in all. A failed payment ends the beam with the same cooldown as the
        // cap.
        if ((now - started) % 10 == 0 && !charge(player, stack, 1)) {
            player.stopUsingItem();
            player.getCooldowns().addCooldown(stack, 40);
            BEAM_AT.remove(player.getUUID());
            return;
        }
        // Pulses land every four ticks: at 20, 24, 28 and so on, up to 156.
        if ((now - started) % 4 != 0) return; // 5 Hz pulses

        // Range 20; each pulse deals 11 before boost, adds mining fatigue II for six seconds and a
        // half-second slow, and draws the particle line.
        LivingEntity hit = look(level, player, 20);
        if (hit == null) return;
        hit.hurtServer(level, WeaponHits.beam(level, player, null), boost(player, 11));
        hit.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, 1));
        hit.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 0));
        rayLine(level, player, hit);
        // Every 20 ticks, about once a second, the beam sounds play, but only on pulses that found
        // a target.
        if ((now - started) % 20 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.5F, 0.8F);
            level.playSound(null, player.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS, 0.25F, 1.4F);
            level.playSound(null, player.blockPosition(), SoundEvents.CONDUIT_AMBIENT_SHORT, SoundSource.PLAYERS, 0.4F, 1.0F);
        }
    }

    /**
     * The ray's effect on a target: players get nausea, bosses are immune,
     * anything else is hypnotised and slowed on the third hit.
     */
    private static void rayHit(ServerLevel level, ServerPlayer caster, LivingEntity target, long now) {
        // The ray never counts players toward hypnosis; each hit gives them three seconds of
        // nausea.
        if (target instanceof Player) {
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0));
            return;
        }
        // Boss kinds still took the damage in weapons but are never counted.
        if (target instanceof PelagiaMob mob && mob.kind() != null && mob.kind().boss) return;
        Hits counter = RAYS.computeIfAbsent(target.getUUID(), k -> new Hits());
        // Hits more than 80 ticks apart restart the count. Hits at 0, 50 and 120 hypnotise on the
        // third, since each gap is 80 or less; hits at 0, 50 and 140 leave a count of 1 at 140.
        if (now - counter.at > 80) counter.count = 0; // four-second memory, not forever
        counter.at = now;
        // The count resets on the third hit, so the next hypnosis needs three fresh hits; the
        // target gets 30 ticks of hypnosis and slowness III.
        if (++counter.count >= 3) {
            counter.count = 0;
            hypnotize(target, caster, 30);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 2));
        }
    }

    /** A thin line of particles between the two of them. */
    private static void rayLine(ServerLevel level, ServerPlayer caster, LivingEntity target) {
        Vec3 from = caster.getEyePosition();
        Vec3 to = target.getEyePosition();
        Vec3 span = to.subtract(from);
        // Eight points from one eighth of the way out to the target's eyes, the last at the target
        // itself; none at the caster's eyes.
        int segments = 8;
        for (int i = 1; i <= segments; i++) {
            Vec3 at = from.add(span.scale((double) i / segments));
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0);
            level.sendParticles(ParticleTypes.GLOW, at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    // --- Hypnosis ----------------------------------------------------------

    private static void hypnosis(ServerLevel level, ServerPlayer player) {
        // Effect gone while the map still holds the player means the hold ran out by itself, so
        // the entry is dropped and the break sound plays; breakHypnosis removes the entry itself,
        // so its sound is not played twice.
        if (!player.hasEffect(ModEffects.HYPNOTIZED)) {
            if (HYPNOSIS.remove(player.getUUID()) != null) {
                PelagiaBlocks.play(level, player.blockPosition(), "event.pelagia_nox.hypnotized_break");
            }
            return;
        }
        UUID charmerId = HYPNOSIS.get(player.getUUID());
        if (charmerId == null) return;
        Entity charmer = level.getEntity(charmerId);
        if (charmer == null) return; // gone or unloaded: the effect runs out on its own
        Vec3 toCharmer = charmer.getEyePosition().subtract(player.getEyePosition());
        if (toCharmer.lengthSqr() < 0.01) return;
        // A negative dot product means the player looks more than 90 degrees away from the
        // charmer, which breaks the hold; the length check above avoids normalising a near-zero
        // vector when the two share a position.
        if (player.getLookAngle().dot(toCharmer.normalize()) < 0.0) breakHypnosis(player);
    }

    /**
     * Shared by looking away and by being hit by someone other than the charmer.
     */
    private static void breakHypnosis(ServerPlayer player) {
        player.removeEffect(ModEffects.HYPNOTIZED);
        HYPNOSIS.remove(player.getUUID());
        if (player.level() instanceof ServerLevel level) {
            PelagiaBlocks.play(level, player.blockPosition(), "event.pelagia_nox.hypnotized_break");
        }
    }

    // --- Breath and bells --------------------------------------------------

    private static void breath(ServerLevel level, ServerPlayer player) {
        // Warns only with air at 80 or less, and only when the player's own tick counter is a
        // multiple of 200, so at most every ten seconds while air is low.
        if (player.getAirSupply() > 80 || player.tickCount % 200 != 0) return;
        // The dimension test is a substring match on the path of the dimension id.
        if (!level.dimension().identifier().getPath().contains("pelagia_nox")) return;
        LoamPlay.tell(player, "mineversity.pelagia_nox.breath");
    }

    private static void bell(ServerLevel level, ServerPlayer player) {
        if (!level.dimension().identifier().getPath().contains("pelagia_nox")) return;
        int y = player.getBlockY();
        int station = -1;
        // Stations are 32 apart, so at most one lies within three blocks; a player at Y 110
        // matches 112.
        for (int s : STATIONS) if (Math.abs(y - s) <= 3) station = s;
        // The remembered station only changes when a different one is reached, so bobbing around
        // 112 plays nothing new, while going 112, 144, then back to 112 plays each time.
        if (station < 0 || BELL.getOrDefault(player.getUUID(), -1) == station) return;
        // The player must be in water or standing on water.
        if (!player.isInWater() && !level.getFluidState(player.blockPosition().below()).is(Fluids.WATER)) return;
        BELL.put(player.getUUID(), station);
        PelagiaBlocks.play(level, player.blockPosition(), "event.pelagia_nox.bell_lift");
    }

    /** Rays and beams not in use regain one charge a second, up to 30. */
    private static void regen(ServerPlayer player, long now) {
        // Runs once every 20 game ticks.
        if (now % 20 != 0) return;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!(stack.is(PelagiaItems.RAY) || stack.is(PelagiaItems.BEAM))) continue;
            // Compared by identity, so only the exact stack being used is skipped.
            if (player.isUsingItem() && player.getUseItem() == stack) continue; // in the use animation
            // A stack with no charge value counts as full and is left unset.
            int current = stack.getOrDefault(LoamItems.CHARGE, 30);
            if (current < 30) stack.set(LoamItems.CHARGE, current + 1);
        }
    }

    // --- helpers -----------------------------------------------------------

    /** Pay charge from the weapon; true when there was enough. */
    private static boolean charge(ServerPlayer player, ItemStack stack, int cost) {
        // Passes 30, the same cap that regen refills to.
        return WeaponHits.payCharge(player, stack, cost, 30);
    }

    /**
     * Used only by the lance: 35 against a target with 10 armour becomes 52.5, then 55.125 after
     * the lowlight boost.
     */
    private static float armorBonus(LivingEntity target, float amount) {
        // Targets with 10 or more armor take half again as much
        return target.getArmorValue() >= 10 ? amount * 1.5F : amount;
    }

    /** What the player is aiming at, within range, with line of sight. */
    public static LivingEntity look(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        // The segment runs from the eyes out to range along the look direction; the search box
        // covers it plus one block on each side.
        Vec3 ray = eye.add(player.getLookAngle().scale(range));
        LivingEntity best = null;
        double bestDistance = range * range;
        AABB box = new AABB(eye, ray).inflate(1.0);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box,
            entity -> entity.isAlive() && entity != player)) {
            // Each candidate's box is grown by 0.3 so near misses still count; the nearest entry
            // point along the ray wins, and a point exactly at range is not taken.
            AABB band = candidate.getBoundingBox().inflate(0.3);
            Optional<Vec3> clip = band.clip(eye, ray);
            if (clip.isEmpty()) continue;
            double distance = eye.distanceToSqr(clip.get());
            if (distance >= bestDistance) continue;
            // No hits through walls
            if (level.clip(new ClipContext(eye, clip.get(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty())).getType() == HitResult.Type.MISS) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /** Five percent more damage for players with the lowlight perk. */
    public static float boost(ServerPlayer player, float amount) {
        if (player == null) return amount;
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Looks for a modifier with the perk id on attack damage; 36 becomes 37.8 and 11 becomes
        // 11.55.
        return attack != null && attack.hasModifier(Mineversity.id("perk/lowlight")) ? amount * 1.05F : amount;
    }

    public static void hypnotize(LivingEntity target, Entity source, int ticks) {
        // Bosses, by their mob kind or by the bosses tag, are left unaffected.
        if (target instanceof PelagiaMob mob && mob.kind() != null && mob.kind().boss) return;
        if (target.getType().builtInRegistryHolder().is(PelagiaMobs.BOSSES)) return;
        target.addEffect(new MobEffectInstance(ModEffects.HYPNOTIZED, ticks, 0));
        // Only players get their charmer recorded; hypnosis and afterDamage read it to decide when
        // the hold breaks.
        if (target instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            HYPNOSIS.put(player.getUUID(), source == null ? null : source.getUUID());
            PelagiaBlocks.play(level, player.blockPosition(), "event.pelagia_nox.hypnotized_apply");
        }
    }

    /**
     * Unhides the wraith, makes it glow and records the end time that shown checks.
     */
    public static void reveal(ServerLevel level, PelagiaMob wraith, long until) {
        wraith.hidden(false);
        wraith.setGlowingTag(true);
        SHOWN.put(wraith.getUUID(), until);
    }

    public static boolean shown(UUID wraith, long now) {
        Long until = SHOWN.get(wraith);
        // Unknown wraiths and past times give false; the end tick itself already gives false.
        return until != null && now < until;
    }

    public static void downColumn(ServerLevel level, double x, double y, double z) {
        // Each call adds a current lasting 60 ticks, which tickServer runs and then removes.
        COLUMNS.add(new Column(level.dimension(), x, y, z, level.getGameTime() + 60));
    }

    // --- Player weapons, not held but used ---------------------------------

    public static void lance(ServerLevel level, ServerPlayer player, ItemStack stack, boolean charged) {
        Vec3 eye = player.getEyePosition();
        Vec3 aim = player.getLookAngle();
        // Charged: every living thing in a box along the first six blocks of aim whose eyes lie
        // within about 46 degrees of it (dot 0.7) is hit, with no wall check. Uncharged: only the
        // target look finds within four blocks.
        if (charged) {
            AABB reach = new AABB(eye, eye.add(aim.scale(6))).inflate(0.6);
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, reach,
                e -> e.isAlive() && e != player)) {
                Vec3 toIt = candidate.getEyePosition().subtract(eye);
                if (toIt.normalize().dot(aim) < 0.7) continue;
                float bonus = boost(player, armorBonus(candidate, 35));
                candidate.hurtServer(level, level.damageSources().playerAttack(player), bonus);
                // Each charged hit also gives slowness II for two seconds.
                candidate.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
            }
            level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_1.value(),
                SoundSource.PLAYERS, 0.8F, 1.0F);
            level.playSound(null, player.blockPosition(), SoundEvents.SPEAR_ATTACK.value(),
                SoundSource.PLAYERS, 0.9F, 0.9F);
            level.sendParticles(ParticleTypes.BUBBLE, eye.x, eye.y, eye.z, 12, 0.4, 0.2, 0.4, 0.02);
        } else {
            LivingEntity candidate = look(level, player, 4);
            if (candidate != null) {
                candidate.hurtServer(level, level.damageSources().playerAttack(player),
                    boost(player, armorBonus(candidate, 35)));
            }
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.PLAYERS, 0.8F, 1.0F);
            level.sendParticles(ParticleTypes.CRIT, eye.x, eye.y, eye.z, 4, 0.2, 0.2, 0.2, 0.01);
        }
        // Bubble pops show for both forms.
        level.sendParticles(ParticleTypes.BUBBLE_POP, eye.x, eye.y, eye.z, 6, 0.2, 0.2, 0.2, 0.01);
    }

    /** Whether a lantern shot is within range of the entity. */
    public static boolean lanternNear(ServerLevel level, Entity who, double range) {
        // Uses the same search as nearestLantern.
        return nearestLantern(level, who, range) != null;
    }

    /** The position of the nearest lantern shot within range, or null. */
    public static Vec3 nearestLantern(ServerLevel level, Entity who, double range) {
        Vec3 best = null;
        double bestDistance = range * range;
        // Searches the entity's box grown by range and keeps the closest lantern-form shot; unlike
        // look, a shot exactly at range still counts, and a later shot at an equal distance
        // replaces an earlier one.
        for (dev.anthony.mineversity.pelagia.PelagiaShot lure : level.getEntitiesOfClass(
            dev.anthony.mineversity.pelagia.PelagiaShot.class, who.getBoundingBox().inflate(range),
            e -> e.form() == PelagiaShot.LANTERN)) {
            double distance = who.distanceToSqr(lure);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = lure.position();
            }
        }
        return best;
    }
}
