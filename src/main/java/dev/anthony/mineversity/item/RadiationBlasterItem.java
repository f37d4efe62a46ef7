/*
 * Implements a held ray weapon that fires a pulse every 10 ticks while the use button stays down.
 * use only starts holding when a shot can be paid for. onUseTick then runs on the server each
 * tick: it redraws the beam and, on each pulse tick, calls fire and then takes one point of
 * durability. fire finds where blocks stop the ray, draws it, and damages and irradiates living
 * entities whose padded box crosses the segment. beam and hit are shared helpers for drawing
 * particles and testing targets.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;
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
import net.minecraft.world.effect.MobEffectInstance;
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
 * The Radiation Blaster — a hold-to-fire ray.
 * While right-mouse is held it pulses once per half-second, a live beam showing
 * the path from muzzle to wall, and each pulse hurts and irradiates anything in
 * a narrow lane out to {@link #REACH} blocks. Walls stop it. Durability ticks per shot.
 */
public final class RadiationBlasterItem extends Item {

    /**
     * Ray length in blocks from the eye. The same reach is used for the live beam and for each
     * shot, so what the player sees matches what a pulse can hit.
     */
    public static final int REACH = 10;
    /**
     * Ticks between shots; at the standard 20 ticks per second this gives two shots a second.
     */
    private static final int PULSE = 10;
    /**
     * Irradiated lasts 200 ticks, which is 10 seconds at 20 ticks per second.
     */
    private static final int IRRADIATED_TICKS = 200;
    /**
     * BEAM is the larger dust (scale 0.32) placed at each sample along the ray. ECHO is the
     * smaller dust (scale 0.2), drawn a little behind each sample and off to one side.
     */
    private static final DustParticleOptions BEAM =
            new DustParticleOptions(0xFF39FF14, 0.32F);
    private static final DustParticleOptions ECHO =
            new DustParticleOptions(0xFFB6FF4A, 0.2F);

    public RadiationBlasterItem(Properties properties) {
        super(properties);
    }

    /**
     * Public and static, so a mob can also call this as the shooter; in that case the damage
     * source becomes a plain mob attack. The ray starts 0.35 blocks in front of the eye, but the
     * block test runs from the eye itself, so a wall between the eye and the muzzle still stops
     * the ray.
     */
    public static void fire(ServerLevel level, LivingEntity shooter) {
        Vec3 aim = shooter.getLookAngle();
        Vec3 eye = shooter.getEyePosition();
        Vec3 from = eye.add(aim.scale(0.35));
        Vec3 limit = eye.add(aim.scale(REACH));
        BlockHitResult wall = level.clip(new ClipContext(
                eye, limit, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        // A miss gives the full 10-block endpoint. A hit shortens the ray to the wall's surface,
        // so nothing behind the wall is hit.
        Vec3 to = wall.getType() == HitResult.Type.MISS ? limit : wall.getLocation();
        beam(level, from, to);
        // The box is only a wide pre-filter padded by 1 block. hit() then keeps only entities that
        // the muzzle-to-end segment actually passes through.
        AABB lane = new AABB(from, to).inflate(1.0);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, lane,
                candidate -> hit(candidate, shooter, from, to));
        // Every entity the ray crosses takes 2 damage and gets level I Irradiated, so the beam
        // pierces instead of stopping at the first target.
        for (LivingEntity living : targets) {
            if (shooter instanceof Player player) {
                living.hurt(WeaponHits.beam(level, player, null), 2F);
            } else {
                living.hurt(level.damageSources().mobAttack(shooter), 2F);
            }
            living.addEffect(new MobEffectInstance(
                    ModEffects.IRRADIATED, IRRADIATED_TICKS, 0));
        }
        level.playSound(null, shooter.blockPosition(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.28F, 1.6F);
        // Only server players are passed to LoreService.train, so shots fired by mobs skip it.
        if (shooter instanceof ServerPlayer student) {
            LoreService.train(student);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Durability is checked before holding starts. A blaster that can't pay fails at once and
        // does not enter the use state at all.
        ItemStack blaster = player.getItemInHand(hand);
        if (!WeaponHits.canPayDurability(player, blaster)) {
            WeaponHits.empty(player);
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // All drawing, damage and wear happen on the server. A non-player holder does nothing
        // here, even though fire accepts any living entity.
        if (level.isClientSide() || !(level instanceof ServerLevel server)
                || !(entity instanceof Player player)) {
            return;
        }
        Vec3 aim = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        Vec3 from = eye.add(aim.scale(0.35));
        Vec3 to = eye.add(aim.scale(REACH));
        BlockHitResult wall = server.clip(new ClipContext(
                eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.getType() != HitResult.Type.MISS) {
            to = wall.getLocation();
        }
        // The beam is drawn on every tick the button is held, not just on shots, so the player
        // always sees a live beam.
        beam(server, from, to);
        // Ticks held so far, worked out from the countdown. For example, remaining 71990 gives
        // used 10, which is a shot; 71995 gives used 5, which only draws the beam. The check on
        // used skips used 0.
        int used = getUseDuration(stack, entity) - remaining;
        if (used <= 0 || used % PULSE != 0) {
            return;
        }
        // Checked again before each pulse. Once the blaster can't pay, holding stops, so the
        // player has to press again.
        if (!WeaponHits.canPayDurability(player, stack)) {
            WeaponHits.empty(player);
            player.stopUsingItem();
            return;
        }
        fire(server, player);
        // Wear is taken after the shot lands. If this hit breaks the item, the stack is empty and
        // holding is stopped.
        stack.hurtAndBreak(1, player, player.getUsedItemHand());
        if (stack.isEmpty()) {
            player.stopUsingItem();
        }
    }

    /**
     * Skips the shooter, dead entities, armor stands and spectators. The rest count as hit when
     * their box, padded by 0.3 blocks on each side, meets the segment. That padding makes the beam
     * about 0.6 blocks wider than a bare line test.
     */
    private static boolean hit(LivingEntity candidate, LivingEntity shooter,
            Vec3 from, Vec3 to) {
        if (candidate == shooter || !candidate.isAlive()
                || candidate instanceof ArmorStand || candidate.isSpectator()) {
            return false;
        }
        return candidate.getBoundingBox().inflate(0.3).clip(from, to).isPresent();
    }

    private static void beam(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 axis = to.subtract(from);
        double length = axis.length();
        // Stops near-zero lengths, for example a wall right at the muzzle, before 1.0 / length
        // would blow up the unit step.
        if (length < 0.05) {
            return;
        }
        Vec3 step = axis.scale(1.0 / length);
        // The side offset comes from crossing the direction with the up vector. When aiming
        // straight up or down that product is almost zero, so the x axis is used instead.
        Vec3 side = step.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-4) {
            side = step.cross(new Vec3(1, 0, 0));
        }
        side = side.normalize().scale(0.12);
        // Sample spacing is 0.55 blocks. A 10-block ray gives ceil(18.2) = 19, so the loop places
        // 20 beam points.
        int samples = Mth.ceil(length / 0.55);
        for (int i = 0; i <= samples; i++) {
            Vec3 point = from.add(step.scale(i * 0.55));
            level.sendParticles(BEAM, point.x, point.y, point.z, 1, 0, 0, 0, 0);
            // The first point gets no echo. Each later echo sits 0.32 blocks back along the ray
            // and 0.12 blocks to the side, between two beam points.
            if (i > 0) {
                Vec3 offset = point.subtract(step.scale(0.32)).add(side);
                level.sendParticles(ECHO, offset.x, offset.y, offset.z, 1, 0, 0, 0, 0);
            }
        }
    }
}
