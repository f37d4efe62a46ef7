package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.TinyLevels;
import dev.anthony.mineversity.lore.LoreService;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The shrink ray: a beam of {@link #REACH} blocks that is drawn every tick while held and fires a
 * pulse every {@link #PULSE} ticks. Each pulse damages everything in the beam and stacks another
 * shrink on it through {@link TinyLevels#stack}.
 */
public final class ShrinkRayItem extends Item {
    /** Beam reach, in blocks. */
    public static final int REACH = 10;

    /** Continuous-beam pulse interval, in ticks (half a second). */
    private static final int PULSE = 10;

    private static final DustParticleOptions BEAM =
            new DustParticleOptions(0xFFD8F6FF, 0.32F);
    private static final DustParticleOptions ECHO =
            new DustParticleOptions(0xFF8EC8FF, 0.2F);

    public ShrinkRayItem(Properties properties) {
        super(properties);
    }

    /**
     * Fires one shrink pulse from {@code shooter}: the beam runs up to {@link #REACH} blocks or the first
     * block in the way, is drawn with particles, and every living thing it crosses is hurt and shrunk.
     */
    public static void fire(ServerLevel level, LivingEntity shooter) {
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        // The drawn and hit line starts 0.35 blocks ahead of the eye. The block clip still starts
        // at the eye.
        Vec3 from = eye.add(look.scale(0.35));
        Vec3 limit = eye.add(look.scale(REACH));
        BlockHitResult wall = level.clip(new ClipContext(
                eye,
                limit,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                shooter
        ));
        // The beam stops at the first block, so entities behind a wall are never hit.
        Vec3 to = wall.getType() == HitResult.Type.MISS ? limit : wall.getLocation();
        beam(level, from, to);

        // A broad box with a 1.0 margin. It always covers any entity whose box, grown by 0.3, the
        // beam crosses. The exact test is in hit().
        AABB sweep = new AABB(from, to).inflate(1.0);
        for (LivingEntity hit : level.getEntitiesOfClass(
                LivingEntity.class,
                sweep,
                target -> hit(target, shooter, from, to)
        )) {
            // Player shooters use the weapon's beam damage source and mobs use a mob attack.
            // Either way a pulse deals 2 damage.
            if (shooter instanceof Player player) {
                hit.hurt(WeaponHits.beam(level, player, null), 2.0F);
            } else {
                hit.hurt(level.damageSources().mobAttack(shooter), 2.0F);
            }
            // Each pulse adds one more shrink level to every entity hit.
            TinyLevels.stack(hit);
        }
        level.playSound(null, shooter.blockPosition(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                SoundSource.PLAYERS, 0.28F, 1.8F);
        if (shooter instanceof ServerPlayer player) {
            LoreService.train(player);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refuses to start when the stack can't pay durability, so holding never begins on an
        // empty weapon.
        if (!WeaponHits.canPayDurability(player, stack)) {
            WeaponHits.empty(player);
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand); // holding it sweeps the beam
        return InteractionResult.CONSUME;
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72000 ticks is an hour at 20 ticks per second, so in practice the beam runs until
        // released. The pulse timing below counts from this value.
        return 72000;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE; // a ray, not a pose
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int ticksRemaining) {
        // Only server-side players fire. The beam is drawn from here with sendParticles.
        if (level.isClientSide() || !(level instanceof ServerLevel server) || !(user instanceof Player player)) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 from = eye.add(look.scale(0.35));
        Vec3 limit = eye.add(look.scale(REACH));
        BlockHitResult wall = server.clip(new ClipContext(
                eye,
                limit,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        Vec3 to = wall.getType() == HitResult.Type.MISS ? limit : wall.getLocation();
        beam(server, from, to); // the visible beam, every tick it's held

        // Ticks held, for example 72000 - 71990 = 10. The first pulse comes at 10 ticks, then
        // every 10. At 0 there is no pulse.
        int fired = getUseDuration(stack, user) - ticksRemaining;
        if (fired <= 0 || fired % PULSE != 0) {
            return;
        }
        // Durability is checked again before every pulse, and the beam stops once it can't be
        // paid.
        if (!WeaponHits.canPayDurability(player, stack)) {
            WeaponHits.empty(player);
            player.stopUsingItem();
            return;
        }
        fire(server, player);
        // One durability per pulse. At 250 durability that is 250 pulses, or 2500 ticks (125
        // seconds) of holding.
        stack.hurtAndBreak(1, player, player.getUsedItemHand());
        if (stack.isEmpty()) {
            player.stopUsingItem();
        }
    }

    /** What the beam can hit: a living, non-spectator entity other than the shooter or an armor stand,
     *  whose slightly enlarged box the beam crosses. */
    private static boolean hit(LivingEntity entity, LivingEntity shooter, Vec3 from, Vec3 to) {
        // The shooter, dead entities, armor stands and spectators are never hit.
        if (entity == shooter || !entity.isAlive() || entity instanceof ArmorStand || entity.isSpectator()) {
            return false;
        }
        // The box is grown by 0.3, so near misses still count.
        return entity.getBoundingBox()
                .inflate(0.3)
                .clip(from, to)
                .isPresent();
    }

    /** Draws the beam as a line of pale dust with a second, smaller line of bluer dust set slightly
     *  off to the side. */
    private static void beam(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 span = to.subtract(from);
        double length = span.length();
        // Skips near-zero beams, which would also make the division below blow up.
        if (length < 0.05) {
            return;
        }
        Vec3 dir = span.scale(1.0 / length);
        // A vector across the beam, used to offset the echo particles.
        Vec3 up = dir.cross(new Vec3(0, 1, 0));
        // A beam pointing almost straight up or down gives a near-zero cross product with the Y
        // axis, so the X axis is used instead.
        if (up.lengthSqr() < 1.0E-4) {
            up = dir.cross(new Vec3(1, 0, 0));
        }
        Vec3 offset = up.normalize().scale(0.12);
        // One point every 0.55 blocks. A 10-block beam gives ceil(18.18) = 19 steps, which is 20
        // points, the last at 10.45, slightly past the end.
        int steps = Mth.ceil(length / 0.55);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(dir.scale(i * 0.55));
            level.sendParticles(BEAM, at.x, at.y, at.z, 1, 0, 0, 0, 0);
            // The echo sits a little behind each beam point, shifted sideways.
            if (i > 0) {
                Vec3 core = at.subtract(dir.scale(0.32)).add(offset);
                level.sendParticles(ECHO, core.x, core.y, core.z, 1, 0, 0, 0, 0);
            }
        }
    }
}
