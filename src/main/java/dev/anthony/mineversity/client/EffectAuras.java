/*
 * Spawns client-side particles, and one ambient sound, around living entities near the local
 * player according to the effects they carry. The tick entry point scans nearby entities and hands
 * each one to a dispatcher that checks its effects. Every particle goes through a single spawn
 * helper. In first person, that helper moves the local player's own particles to a point computed
 * from the player's view. The class holds only fixed dust colours and keeps no mutable state.
 */
package dev.anthony.mineversity.client;

import dev.anthony.mineversity.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Particle auras around nearby living entities that carry certain effects. */
public final class EffectAuras {
    /**
     * Dust options pair a packed RGB colour with a particle scale; BLACK uses scale 1.2 and the
     * others 1.0.
     */
    private static final DustParticleOptions ORANGE = new DustParticleOptions(0xFF7722, 1.0f);
    private static final DustParticleOptions BLOOD = new DustParticleOptions(0x8B1020, 1.0f);
    private static final DustParticleOptions BLACK = new DustParticleOptions(0x111111, 1.2f);
    private static final DustParticleOptions PURPLE = new DustParticleOptions(0x6A2CA0, 1.0f);

    private EffectAuras() {}

    public static void tick(Minecraft client) {
        // Runs only when both a player and a level exist, and only on even player tick counts. The
        // search box is the player's bounding box grown by 24 blocks on each side, so it also
        // contains the local player, which is the case puff has to handle.
        if (client.player == null || client.level == null || client.player.tickCount % 2 != 0) return;
        for (LivingEntity entity : client.level.getEntitiesOfClass(LivingEntity.class,
                client.player.getBoundingBox().inflate(24.0))) {
            aura(client, entity);
        }
    }

    /**
     * Each effect check is independent, so an entity with several matching effects emits particles
     * for each of them in the same call. Heights are offsets from the entity's feet unless they
     * use its bounding-box height or eye height.
     */
    private static void aura(Minecraft client, LivingEntity entity) {
        double x = entity.getX(), y = entity.getY(), z = entity.getZ();
        if (entity.hasEffect(ModEffects.DROWN)) puff(client, entity, ParticleTypes.BUBBLE, x, y + entity.getBbHeight() * 0.7, z, 0.02, 0.05, 0.0);
        // Flame also shows whenever the entity is on fire, even without the Burning effect.
        if (entity.hasEffect(ModEffects.BURNING) || entity.getRemainingFireTicks() > 0) puff(client, entity, ParticleTypes.FLAME, x, y + 0.6, z, 0.0, 0.02, 0.0);
        if (entity.hasEffect(ModEffects.STATIC)) puff(client, entity, ParticleTypes.ELECTRIC_SPARK, x, y + 1.0, z, 0.0, 0.02, 0.0);
        if (entity.hasEffect(ModEffects.WEIGHT)) {
            puff(client, entity, new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.DIRT.defaultBlockState()), x, y + 1.2, z, 0.0, 0.0, 0.0);
            puff(client, entity, new ItemParticleOption(ParticleTypes.ITEM, Items.ANVIL), x, y + 0.4, z, 0.0, 0.02, 0.0);
        }
        if (entity.hasEffect(ModEffects.ROOTED)) puff(client, entity, new ItemParticleOption(ParticleTypes.ITEM, Items.OAK_LEAVES), x, y + 0.5, z, 0.0, 0.02, 0.0);
        if (entity.hasEffect(ModEffects.HOLY) || entity.hasEffect(ModEffects.DIVINE)) puff(client, entity, ParticleTypes.END_ROD, x, y + 1.0, z, 0.0, 0.03, 0.0);
        if (entity.hasEffect(MobEffects.DARKNESS) || entity.hasEffect(ModEffects.BLIND)) {
            // squid ink followed by a darker dust to suggest shadow
            puff(client, entity, ParticleTypes.SQUID_INK, x, y + 1.0, z, 0.0, 0.01, 0.0);
            puff(client, entity, BLACK, x, y + 0.8, z, 0.0, 0.0, 0.0);
        }
        if (entity.hasEffect(ModEffects.BLEED)) puff(client, entity, BLOOD, x, y + 0.7, z, 0.0, -0.02, 0.0);
        if (entity.hasEffect(ModEffects.LUST)) puff(client, entity, ParticleTypes.HEART, x, y + entity.getBbHeight() + 0.2, z, 0.0, 0.02, 0.0);
        if (entity.hasEffect(ModEffects.DIZZY)) puff(client, entity, ParticleTypes.PORTAL, x, y + 1.4, z, 0.1, 0.1, 0.1);
        if (entity.hasEffect(ModEffects.BLIZZARD) || entity.hasEffect(ModEffects.ICY)) puff(client, entity, ParticleTypes.SNOWFLAKE, x, y + 1.2, z, 0.0, -0.01, 0.0);
        if (entity.hasEffect(ModEffects.WET)) puff(client, entity, ParticleTypes.DRIPPING_WATER, x, y + entity.getBbHeight(), z, 0.0, 0.0, 0.0);
        if (entity.hasEffect(ModEffects.GOONED)) puff(client, entity, ParticleTypes.DRIPPING_WATER, x, entity.getEyeY() + 0.15, z, 0.0, 0.0, 0.0);
        if (entity.hasEffect(ModEffects.DRUNK)) {
            Vec3 look = entity.getLookAngle();
            // sx and sz are the look direction turned a quarter-turn in the horizontal plane and
            // scaled by 0.16. They place two puffs on either side of a spot 0.25 ahead, just below
            // the eyes. For example, look (0,0,1) gives sx -0.16 and sz 0, so the puffs land at
            // x-0.16 and x+0.16, both at z+0.25. The vector isn't normalised, so the spread
            // narrows as the entity looks up or down.
            double sx = -look.z * 0.16;
            double sz = look.x * 0.16;
            puff(client, entity, ORANGE, x + look.x * 0.25 + sx, entity.getEyeY() - 0.18, z + look.z * 0.25 + sz, 0.0, 0.0, 0.0);
            puff(client, entity, ORANGE, x + look.x * 0.25 - sx, entity.getEyeY() - 0.18, z + look.z * 0.25 - sz, 0.0, 0.0, 0.0);
        }
        if (entity.hasEffect(ModEffects.BLACK_PLAGUE)) {
            puff(client, entity, ParticleTypes.ASH, x, y + 0.8, z, 0.02, 0.02, 0.0);
            // The sound plays only on a scan where the entity's own tick count is a multiple of
            // 40; playLocalSound makes it audible to this client only.
            if (entity.tickCount % 40 == 0) client.level.playLocalSound(x, y, z, SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 0.35f, 1.4f, false);
        }
        if (entity.hasEffect(ModEffects.GLITCHED)) {
            puff(client, entity, PURPLE, x, y + 1.0, z, 0.0, 0.0, 0.0);
            puff(client, entity, ParticleTypes.REVERSE_PORTAL, x, y + 0.6, z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * Spawns one particle. In first person, the local player's own particles are moved off to
     * the side in front of the view instead of spawning at the player's position.
     */
    private static void puff(Minecraft client, LivingEntity entity, ParticleOptions particle,
                             double x, double y, double z, double vx, double vy, double vz) {
        // In first person, every particle for the local player is replaced by the park position,
        // whatever position the caller computed. Offsets such as the Drunk pair therefore only
        // show on other entities or in third person.
        if (entity == client.player && client.options.getCameraType().isFirstPerson()) {
            Vec3 hand = park(entity);
            x = hand.x; y = hand.y; z = hand.z;
        }
        client.level.addParticle(particle, x, y, z, vx, vy, vz);
    }

    /**
     * Returns a point 1.35 times the look's x and z components ahead, 0.70 below eye level, pushed
     * 0.45 sideways along the unit horizontal perpendicular of the look. When the player looks
     * almost straight up or down, that perpendicular has near-zero length, so it falls back to +x
     * instead of dividing by about zero.
     */
    private static Vec3 park(LivingEntity entity) {
        Vec3 look = entity.getLookAngle();
        double right_x = -look.z;
        double right_z = look.x;
        double n = Math.sqrt(right_x * right_x + right_z * right_z);
        if (n < 0.0001) { right_x = 1.0; right_z = 0.0; } else { right_x /= n; right_z /= n; }
        // Alternates sides every couple of ticks, deterministically.
        double slide = (entity.tickCount & 2) == 0 ? 0.45 : -0.45;
        return new Vec3(entity.getX() + look.x * 1.35 + right_x * slide,
                entity.getEyeY() - 0.70,
                entity.getZ() + look.z * 1.35 + right_z * slide);
    }

}
