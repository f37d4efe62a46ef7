/*
 * A single-item, rare charm whose right-click applies a fixed effect bundle chosen by its Kind and
 * then starts a 300-tick cooldown. use rejects a relic that is still cooling down. Only on the
 * server level does it run apply and play a chime, and then it sets the cooldown. apply switches
 * on the kind and relies on three helpers: effect wraps a MobEffectInstance, nearby gathers
 * non-player living entities within a sphere, and teleport tries random collision-free
 * destinations.
 */
package dev.anthony.mineversity.item;

import dev.anthony.mineversity.effect.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One boss artifact — a rare, non-consuming charm with a short cooldown and an immediate useful effect.
 */
public final class BossRelic extends Item {
    public enum Kind {
        CLOUD_CROWN, DRAKE_FANG, PRISM_FEATHER, STAR_CORE, FROST_SCEPTER,
        STAR_BARREL, SHOWMANS_HAT, ENGINE_CORE, KINGS_GAUNTLET, HAT_OF_TRICKS
    }

    /**
     * Cooldown in ticks; 300 ticks is 15 seconds at the standard 20 ticks per second.
     */
    private static final int COOLDOWN = 300;

    /**
     * Fixed at construction, so each registered relic always runs the same branch of apply.
     */
    private final Kind kind;

    public BossRelic(Kind kind, Properties props) {
        super(props);
        this.kind = kind;
    }

    /**
     * Every relic shares single-item stacks and RARE rarity; only the id and kind differ between
     * registrations.
     */
    public static Item register(String id, Kind kind) {
        return ModItems.register(id, p -> new BossRelic(kind, p),
                new Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A relic that is still cooling down fails without applying anything or restarting its
        // cooldown.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        // Effects, entity searches and sounds happen only on the server; a client call skips
        // straight to the cooldown and the SUCCESS result.
        if (level instanceof ServerLevel server) {
            apply(server, player);
            server.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7F, 1.15F);
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        return InteractionResult.SUCCESS;
    }

    /**
     * Durations are in ticks and amplifiers are zero-based, so amplifier 1 means level II; for
     * example, Strength 400/1 is Strength II for 20 seconds.
     */
    private void apply(ServerLevel level, Player player) {
        switch (kind) {
            case CLOUD_CROWN -> {
                effect(player, MobEffects.SLOW_FALLING, 400, 0);
                effect(player, MobEffects.JUMP_BOOST, 200, 1);
            }
            case DRAKE_FANG -> {
                effect(player, MobEffects.FIRE_RESISTANCE, 400, 0);
                // 120 fire ticks is six seconds of burning for every mob within five blocks.
                for (LivingEntity mob : nearby(level, player, 5)) mob.setRemainingFireTicks(120);   // sets nearby mobs alight
            }
            case PRISM_FEATHER -> {
                effect(player, MobEffects.LEVITATION, 30, 0);
                effect(player, MobEffects.SLOW_FALLING, 160, 0);
            }
            case STAR_CORE -> {
                effect(player, MobEffects.NIGHT_VISION, 600, 0);
                teleport(level, player, 12);                                                        // a step through the stars
            }
            case FROST_SCEPTER -> {
                effect(player, MobEffects.RESISTANCE, 120, 0);
                for (LivingEntity mob : nearby(level, player, 6)) {                                // a wave of cold
                    effect(mob, ModEffects.ICY, 160, 0);
                    effect(mob, MobEffects.SLOWNESS, 160, 1);
                }
            }
            case STAR_BARREL -> {
                effect(player, MobEffects.RESISTANCE, 80, 0);
                for (LivingEntity mob : nearby(level, player, 5)) {
                    Vec3 away = mob.position().subtract(player.position());
                    // A mob standing almost exactly on the player would give a near-zero vector
                    // with no usable direction, so the push falls back to the +z axis.
                    if (away.lengthSqr() < 0.01) away = new Vec3(0, 0, 1);
                    away = away.normalize();
                    // Horizontal push is 1.4 along the unit direction plus a fixed 0.45 lift; a
                    // mob 3 blocks east gives away (3,0,0), normalized (1,0,0), push (1.4, 0.45,
                    // 0).
                    mob.push(away.x * 1.4, 0.45, away.z * 1.4);
                    mob.syncVelocity = true;
                }
            }
            case SHOWMANS_HAT -> {
                effect(player, MobEffects.INVISIBILITY, 300, 0);
                effect(player, MobEffects.SPEED, 300, 1);
            }
            case ENGINE_CORE -> effect(player, MobEffects.HASTE, 600, 1);
            case KINGS_GAUNTLET -> {
                effect(player, MobEffects.STRENGTH, 400, 1);
                effect(player, MobEffects.RESISTANCE, 200, 0);
            }
            case HAT_OF_TRICKS -> {
                Holder<MobEffect>[] tricks = new Holder[]{
                        MobEffects.SPEED, MobEffects.STRENGTH, MobEffects.REGENERATION,
                        MobEffects.JUMP_BOOST, MobEffects.NIGHT_VISION,
                        MobEffects.FIRE_RESISTANCE, MobEffects.INVISIBILITY,
                        MobEffects.SLOW_FALLING};
                effect(player, tricks[player.getRandom().nextInt(tricks.length)], 200, 0);  // one surprise
            }
        }
    }

    private static void effect(LivingEntity target, Holder<MobEffect> eff, int ticks, int amplifier) {
        target.addEffect(new MobEffectInstance(eff, ticks, amplifier));
    }

    /**
     * The inflated bounding box is a cube pre-filter; the predicate then trims to true distance
     * within radius and excludes the user, dead entities and every player.
     */
    private static List<LivingEntity> nearby(ServerLevel level, Player player, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        level.getEntities(EntityTypeTest.forClass(LivingEntity.class),
                player.getBoundingBox().inflate(radius),
                e -> e != player && e.isAlive() && !(e instanceof Player) && e.distanceTo(player) <= radius,
                out);
        return out;
    }

    /** Moves the entity to a random clear spot up to {@code range} blocks away on each axis (24 tries). */
    private static void teleport(ServerLevel level, LivingEntity e, double range) {
        // Each axis offset is uniform in [-range, range); e.g. nextDouble 0.75 gives (1.5 − 1) ×
        // 12 = 6. If all 24 tries collide, nothing moves and no sound plays, though the caller's
        // night vision and cooldown still apply.
        for (int i = 0; i < 24; i++) {
            double dx = (e.getRandom().nextDouble() * 2.0 - 1.0) * range;
            double dy = (e.getRandom().nextDouble() * 2.0 - 1.0) * range;
            double dz = (e.getRandom().nextDouble() * 2.0 - 1.0) * range;
            Vec3 to = e.position().add(dx, dy, dz);
            // Shifting the current box by the same offset tests the entity's own size at the
            // destination.
            AABB box = e.getBoundingBox().move(to.subtract(e.position()));
            if (level.noCollision(e, box)) {
                e.teleportTo(to.x, to.y, to.z);
                // Clears accumulated fall distance so the jump does not land with fall damage
                // built up before it.
                e.resetFallDistance();
                level.playSound(null, e.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT,
                        SoundSource.PLAYERS, 0.8F, 1.0F);
                return;
            }
        }
    }
}
