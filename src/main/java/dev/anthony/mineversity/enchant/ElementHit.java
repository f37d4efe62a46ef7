/*
 * Implements an on-hit enchantment effect whose string `kind`, read by a one-field codec, picks
 * what happens to the struck entity: temporary saplings, Heavy, freezing, a lightning strike with
 * a shove, drowning, a random teleport or a wind burst. Kinds that match no switch case do
 * nothing. Saplings placed by `sprout` are kept in a static list, and `tick` must be called every
 * server tick to remove them once their time is up. The public helpers `drown`, `freeze`, `spark`
 * and `shove` do not depend on that list.
 */
package dev.anthony.mineversity.enchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * On-hit enchantment effect {@code mineversity:element_hit}; {@code kind} selects the behaviour in
 * {@code apply}'s switch.
 */
public record ElementHit(String kind) implements EnchantmentEntityEffect {

    /**
     * Decodes a map with a single string field `kind`, for example `{"kind": "storm"}`; any string
     * is accepted, and unknown values fall to the switch's empty default.
     */
    public static final MapCodec<ElementHit> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("kind").forGetter(ElementHit::kind)).apply(instance, ElementHit::new));

    /** Ids of the mod's elemental enchantments. */
    public static final List<Identifier> TABLE = List.of(
            Mineversity.id("enshroud"), Mineversity.id("sprout"), Mineversity.id("quake"),
            Mineversity.id("rubble"), Mineversity.id("chill_aspect"), Mineversity.id("icy"),
            Mineversity.id("storm_aspect"), Mineversity.id("bolt"), Mineversity.id("sink"),
            Mineversity.id("gargle"), Mineversity.id("distort"), Mineversity.id("spazz"));

    /** A temporary sapling that is removed again once its time is up. */
    private record Sapling(ResourceKey<Level> dimension, BlockPos pos, long until) {
        /** Returns true once this entry can be dropped, clearing the sapling if it is still there. */
        private boolean expire(MinecraftServer server, long time) {
            // The time passed in is the overworld game time read in `tick`, while `until` comes
            // from the game time of the level where the sapling was planted.
            if (time < until) {
                return false;
            }
            // If the dimension no longer resolves on this server, the entry is dropped without
            // touching any block.
            ServerLevel level = server.getLevel(dimension);
            if (level == null) {
                return true;
            }
            // Once 200 ticks have passed beyond `until` with the chunk still unloaded, the entry
            // is dropped and the sapling there is left in place.
            if (!level.isLoaded(pos)) {
                // keep waiting a little for the chunk to load again
                return time > until + 200L;
            }
            // Only a sapling that is still present is removed, so a block that has replaced it
            // since is left alone.
            if (level.getBlockState(pos).is(Blocks.JUNGLE_SAPLING)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            return true;
        }
    }

    /**
     * Static list shared by every `ElementHit` instance; `sprout` appends to it and `tick` prunes
     * it.
     */
    private static final List<Sapling> SAPLINGS = new ArrayList<>();

    /**
     * Ceiling in ticks for a stacked Drown effect; 1200 ticks at 20 ticks per second is 60
     * seconds.
     */
    private static final int DROWN_CAP = 1200;

    /**
     * Binds CODEC to the id `element_hit` so enchantment data that names this effect type can be
     * decoded.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.ENCHANTMENT_ENTITY_EFFECT_TYPE, Mineversity.id("element_hit"), CODEC);
    }

    public static void tick(MinecraftServer server) {
        // One clock, taken from the overworld, is used for saplings from every dimension.
        long now = server.overworld().getGameTime();
        SAPLINGS.removeIf(sapling -> sapling.expire(server, now));
    }

    @Override
    public void apply(ServerLevel level, int enchantLevel, EnchantedItemInUse item, Entity victim, Vec3 pos) {
        switch (kind) {
            case "sprout" -> sprout(level, victim);                 // short-lived saplings around the target
            case "quake" -> {                                       // Heavy for 3s per level
                if (victim instanceof LivingEntity living) {
                    // For example, level 2 gives 120 ticks of Heavy at amplifier 0.
                    living.addEffect(new MobEffectInstance(ModEffects.HEAVY, 60 * enchantLevel, 0));
                    puff(level, living);
                }
            }
            // Chill: add freeze ticks ---------------------------------------------------------------------
            case "chill" -> victim.setTicksFrozen(Math.min(280, victim.getTicksFrozen() + 50 * enchantLevel));
            // Storm: spark, lightning damage and a shove outward -----------------------------------------
            case "storm" -> storm(level, item, victim);
            // These two drown the victim -------------------------------------------------------------------
            case "sink" -> drown(victim, 160 * enchantLevel);
            // Gargle always adds a flat 200 ticks, whatever the enchantment level.
            case "gargle" -> drown(victim, 200);
            // Distort: teleport somewhere random nearby ----------------------------------------------------
            case "distort" -> distort(level, victim);
            // Windy: an outward burst from the swing -------------------------------------------------------
            case "windy" -> windy(level, item, victim);
            // Unmatched kinds are silently ignored.
            default -> { }
        }
    }

    @Override
    public MapCodec<ElementHit> codec() {
        return CODEC;
    }

    // ================= Shared helpers ============================================================

    /** Drowning for {@code ticks} more, stacking up to a 60s ceiling. */
    public static void drown(Entity victim, int ticks) {
        // Non-living entities and non-positive durations leave the entity unchanged.
        if (!(victim instanceof LivingEntity living) || ticks <= 0) return;
        MobEffectInstance current = living.getEffect(ModEffects.DROWN);
        // The cap applies only when stacking onto an effect already present. With 1100 ticks left,
        // adding 160 gives min(1200, 1260) = 1200. A first application takes `ticks` as it is, so
        // sink at level 8 starts at 1280.
        int next = current == null ? ticks : Math.min(DROWN_CAP, current.getDuration() + ticks);
        living.addEffect(new MobEffectInstance(ModEffects.DROWN, next, 0));
    }

    /** Add freeze ticks, capped at 280. */
    public static void freeze(Entity victim, int ticks) {
        // For example, 250 frozen ticks plus 50 gives min(280, 300) = 280.
        victim.setTicksFrozen(Math.min(280, victim.getTicksFrozen() + ticks));
    }

    /** A visual-only lightning bolt plus a thunder sound at the entity; deals no damage. */
    public static void spark(ServerLevel level, Entity at) {
        // If `create` returns null, no bolt is spawned and only the thunder sound plays.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.setVisualOnly(true);
            bolt.setPos(at.getX(), at.getY(), at.getZ());
            level.addFreshEntity(bolt);
        }
        level.playSound(null, at.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.35F, 1.6F);
    }

    /** Throw {@code victim} radially away from {@code origin} (horizontal speed {@code strength},
     *  always some lift so they leave the ground). */
    public static void shove(Entity victim, Vec3 origin, double strength, double lift) {
        Vec3 away = victim.position().subtract(origin);
        // Only the horizontal distance is measured, so height differences do not weaken the push.
        double len = Math.sqrt(away.x * away.x + away.z * away.z);
        // Within 0.2 blocks the direction is unreliable, so only lift is applied. For `away` = (3,
        // y, 4): len = 5, and strength 0.45 gives scale 0.09, which adds (0.27, 0.36) to the
        // horizontal velocity.
        double scale = len < 0.2 ? 0.0 : strength / len;
        Vec3 velocity = victim.getDeltaMovement();
        // Clamping the existing vertical speed to at least zero cancels a fall, so the added lift
        // always carries the victim upward.
        victim.setDeltaMovement(velocity.x + away.x * scale, Math.max(velocity.y, 0.0) + lift, velocity.z + away.z * scale);
        victim.syncVelocity = true;
    }

    // ================= Effects ===================================================================

    private static void sprout(ServerLevel level, Entity victim) {
        BlockPos feet = victim.blockPosition();
        // Every sapling from one hit shares the same expiry, 80 ticks after the hit.
        long until = level.getGameTime() + 80; // 4s saplings
        // Checks six spots: the block at the feet, its four horizontal neighbours and the block
        // above.
        for (BlockPos pos : new BlockPos[]{feet, feet.north(), feet.south(), feet.east(), feet.west(), feet.above()}) {
            // Only air is replaced, so no existing block is overwritten, and each placed sapling
            // is recorded for removal.
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.JUNGLE_SAPLING.defaultBlockState(), Block.UPDATE_ALL);
                SAPLINGS.add(new Sapling(level.dimension(), pos, until));
            }
        }
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, victim.getX(), victim.getY() + 0.2, victim.getZ(),
                10, 0.4, 0.2, 0.4, 0.02);
    }

    private static void puff(ServerLevel level, LivingEntity victim) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GRAVEL.defaultBlockState()),
                victim.getX(), victim.getY() + 0.2, victim.getZ(), 8, 0.35, 0.15, 0.35, 0.04);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                victim.getX(), victim.getY() + 0.2, victim.getZ(), 6, 0.3, 0.1, 0.3, 0.03);
    }

    static void storm(ServerLevel level, EnchantedItemInUse item, Entity victim) {
        if (!(victim instanceof LivingEntity target)) return; // only living targets
        spark(level, target);
        target.hurtServer(level, level.damageSources().lightningBolt(), 2.5F);
        // With no owner the origin is the target itself, which gives len 0 in `shove`, so the
        // target only gets lift.
        Vec3 origin = item.owner() == null ? target.position() : item.owner().position();
        shove(target, origin, 0.45, 0.28);
    }

    private static void distort(ServerLevel level, Entity victim) {
        RandomSource random = level.getRandom();
        // Makes at most eight tries with offsets of ±10 blocks on x and z and ±5 on y; if every
        // try fails, the victim is not moved and no sound or particles occur.
        for (int attempt = 0; attempt < 8; attempt++) {
            double dx = (random.nextDouble() - 0.5) * 20.0;
            double dy = (random.nextDouble() - 0.5) * 10.0;
            double dz = (random.nextDouble() - 0.5) * 20.0;
            BlockPos dest = BlockPos.containing(victim.getX() + dx, victim.getY() + dy, victim.getZ() + dz);
            // Requires two air blocks stacked, enough room for a standing entity; the block below
            // is not checked.
            if (level.getBlockState(dest).isAir() && level.getBlockState(dest.above()).isAir()) {
                // Lands at the horizontal centre of the block, at its bottom face.
                victim.teleportTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5);
                level.playSound(null, dest, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.8F, 1.1F);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, dest.getX() + 0.5, dest.getY() + 0.8, dest.getZ() + 0.5,
                        12, 0.3, 0.4, 0.3, 0.02);
                return;
            }
        }
    }

    private static void windy(ServerLevel level, EnchantedItemInUse item, Entity victim) {
        // Unlike `storm`, this accepts any entity type. Without an owner only lift is applied, as
        // in `storm`.
        Vec3 origin = item.owner() == null ? victim.position() : item.owner().position();
        shove(victim, origin, 0.55, 0.35);
        level.sendParticles(ParticleTypes.GUST, victim.getX(), victim.getY() + 0.5, victim.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.SMALL_GUST, victim.getX(), victim.getY() + 0.4, victim.getZ(), 6, 0.3, 0.2, 0.3, 0.02);
        level.playSound(null, victim.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.NEUTRAL, 0.6F, 1.3F);
    }
}
