package dev.anthony.mineversity.world;

import dev.anthony.mineversity.Mineversity;
import dev.anthony.mineversity.block.PurgatoryBlocks;
import dev.anthony.mineversity.effect.ModEffects;
import dev.anthony.mineversity.lore.ModAttachments;
import dev.anthony.mineversity.lore.PurgatoryMark;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * The Purgatory dimension: black sand deserts and stone wastelands under purple fire. Demon
 * fire is its door: a player who steps into demon fire anywhere else is taken in, and his way
 * home is kept in his {@link PurgatoryMark}. Purgatory sickens whoever stays. Death there is
 * not the end: the player wakes at home instead, and each return adds a stack, every stack a
 * heart of lasting bonus health (at most ten).
 */
public final class Purgatory {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, Mineversity.id("purgatory"));
    public static final ResourceKey<DimensionType> TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, Mineversity.id("purgatory"));
    public static final ResourceKey<Biome> DESERT = ResourceKey.create(Registries.BIOME, Mineversity.id("purgatory_desert"));
    public static final ResourceKey<Biome> WASTELAND = ResourceKey.create(Registries.BIOME, Mineversity.id("purgatory_wasteland"));

    /** Side of one desert or wasteland cell, in blocks. */
    private static final int CELL = 256;
    private static final int MAX_STACKS = 10;
    private static final Identifier BONUS = Mineversity.id("purgatory_bonus");

    private Purgatory() {
    }

    public static boolean isPurgatory(Level level) {
        return level.dimension() == LEVEL;
    }

    /** Whether the position lies in a wasteland cell; the rest is desert. */
    public static boolean wasteland(long seed, int x, int z) {
        return (mix(seed, Math.floorDiv(x, CELL), Math.floorDiv(z, CELL), 7) & 3L) == 0L;
    }

    /** Height of the ground: dunes of 56 to 76 over a base of 56, lower and flatter in the wastes. */
    public static int surface(long seed, int x, int z) {
        double broad = wave(seed, x, z, 48, 12.0);
        double fine = wave(seed ^ 0x5DEECE66DL, x, z, 12, 4.0);
        double height = wasteland(seed, x, z) ? 56 + broad * 0.5 + fine * 0.5 : 60 + broad + fine;
        return (int) Math.round(height);
    }

    /** The block at one height of a column: bedrock, purgatory stone, then sand (desert) or stone (wasteland), then air. */
    public static BlockState column(long seed, int x, int y, int z) {
        int surface = surface(seed, x, z);
        if (y <= 0) return Blocks.BEDROCK.defaultBlockState();
        if (y > surface) return Blocks.AIR.defaultBlockState();
        if (y > surface - 4 && !wasteland(seed, x, z)) return PurgatoryBlocks.SAND.defaultBlockState();
        return PurgatoryBlocks.STONE.defaultBlockState();
    }

    /** Whether demon fire burns on top of this column: about one column in 300 of the wastelands. */
    public static boolean fireColumn(long seed, int x, int z) {
        return wasteland(seed, x, z) && Long.remainderUnsigned(mix(seed, x, z, 13), 300L) == 0L;
    }

    /** On join: puts the bonus health of the player's stacks back on him. */
    public static void syncBonus(ServerPlayer player) {
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        int stacks = Math.min(MAX_STACKS, PurgatoryMark.get(player).stacks());
        health.removeModifier(BONUS);
        if (stacks > 0) {
            health.addOrUpdateTransientModifier(new AttributeModifier(BONUS, 2.0 * stacks, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Each tick: a player standing in demon fire outside Purgatory is taken in. */
    public static void rules(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel from) || isPurgatory(from) || PurgatoryBlocks.DEMON_FIRE == null) return;
        if (!from.getBlockState(player.blockPosition()).is(PurgatoryBlocks.DEMON_FIRE)) return;
        ServerLevel purgatory = from.getServer().getLevel(LEVEL);
        if (purgatory == null) return;
        long seed = seed(purgatory);
        int x = player.getBlockX();
        int z = player.getBlockZ();
        purgatory.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z));
        player.setAttached(ModAttachments.PURGATORY, PurgatoryMark.get(player).withHome(
                from.dimension().identifier().toString(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot()));
        player.teleport(new TeleportTransition(purgatory, new Vec3(x + 0.5, surface(seed, x, z) + 1, z + 0.5),
                Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
        player.clearFire();
        player.sendSystemMessage(Component.literal("The fire takes you to Purgatory."), true);
    }

    /** Once a second inside Purgatory: its sickness settles on whoever is not already sick. */
    public static void tickPlayer(ServerPlayer player) {
        if (!isPurgatory(player.level()) || player.isCreative() || player.isSpectator() || player.tickCount % 20 != 0) return;
        if (!player.hasEffect(ModEffects.PURGATORY_SICKNESS)) {
            player.addEffect(new MobEffectInstance(ModEffects.PURGATORY_SICKNESS, 400, 0));
        }
    }

    /**
     * A player dying in Purgatory wakes at home instead, at full health, with one more stack.
     * True when the death was taken over this way; false leaves every other death alone.
     */
    public static boolean sendHome(ServerPlayer player) {
        if (!isPurgatory(player.level())) return false;
        MinecraftServer server = player.level().getServer();
        PurgatoryMark mark = PurgatoryMark.get(player);
        ServerLevel home = null;
        try {
            if (!mark.homeLevel().isEmpty()) {
                home = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(mark.homeLevel())));
            }
        } catch (RuntimeException badId) {
            home = null;
        }
        Vec3 at = new Vec3(mark.x(), mark.y(), mark.z());
        if (home == null || isPurgatory(home)) {
            home = server.overworld();
            BlockPos spawn = home.getRespawnData().pos();
            at = new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
        player.removeAllEffects();
        player.clearFire();
        player.setAttached(ModAttachments.PURGATORY, mark.withStacks(Math.min(MAX_STACKS, mark.stacks() + 1)));
        player.teleport(new TeleportTransition(home, at, Vec3.ZERO, mark.yRot(), mark.xRot(), TeleportTransition.DO_NOTHING));
        player.resetFallDistance();
        syncBonus(player);
        player.setHealth(player.getMaxHealth());
        player.sendSystemMessage(Component.literal("You wake from Purgatory, stronger."), true);
        return true;
    }

    /** Purgatory sickness: one point of magic damage every four seconds. */
    public static void onSickness(ServerLevel level, LivingEntity entity) {
        if (level.getGameTime() % 80L == 0L) {
            entity.hurtServer(level, level.damageSources().magic(), 1.0F);
        }
    }

    /** Demon fire: burns for two points every second. */
    public static void onDemonFire(ServerLevel level, LivingEntity entity) {
        if (level.getGameTime() % 20L == 0L) {
            entity.hurtServer(level, level.damageSources().onFire(), 2.0F);
        }
    }

    private static long seed(ServerLevel level) {
        return level.getChunkSource().getGenerator().getBiomeSource() instanceof PurgatoryBiomeSource source ? source.seed() : 0L;
    }

    /** One octave of value noise: hashed lattice heights of the given span, smoothly interpolated, 0 to amplitude. */
    private static double wave(long seed, int x, int z, int span, double amplitude) {
        int gx = Math.floorDiv(x, span);
        int gz = Math.floorDiv(z, span);
        double fx = smooth((x - gx * span) / (double) span);
        double fz = smooth((z - gz * span) / (double) span);
        double a = unit(seed, gx, gz), b = unit(seed, gx + 1, gz);
        double c = unit(seed, gx, gz + 1), d = unit(seed, gx + 1, gz + 1);
        double top = a + (b - a) * fx;
        double bottom = c + (d - c) * fx;
        return (top + (bottom - top) * fz) * amplitude;
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private static double unit(long seed, int x, int z) {
        return (mix(seed, x, z, 1) >>> 11) / (double) (1L << 53);
    }

    private static long mix(long seed, int x, int z, int salt) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return h ^ (h >>> 33);
    }
}
