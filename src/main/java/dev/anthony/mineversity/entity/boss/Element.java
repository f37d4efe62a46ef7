/*
 * Fourteen elemental damage kinds, each with a packed RGB colour. onHit first clears the target's
 * invulnerability window and deals damage typed as in-fire for MAGMA and magic for all others,
 * with the given entity as the source. It then applies that element's status effect or other side
 * effect and bursts dust particles in the element's colour over the target.
 */
package dev.anthony.mineversity.entity.boss;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public enum Element {
    VOID(0xFF5ADC), FROST(0xA0F0FF), SOUL(0x78FFF0), STORM(0xC8B4FF), WIND(0xFFC8FA),
    BLIGHT(0xC8FF5A), BLADE(0xA0FFC8), MAGMA(0xFF9628), RADIANCE(0xFFE68C), SONIC(0xFF3C5A),
    ABYSS(0xB478FF), MADNESS(0xE664FF), BLOOD(0x8C3CDC), PRISM(0xFAE650);

    /**
     * Packed 0xRRGGBB colour, used for the element's dust particle.
     */
    public final int rgb;

    Element(int rgb) {
        this.rgb = rgb;
    }

    public DustParticleOptions particle() {
        return new DustParticleOptions(this.rgb, 1.6F);
    }

    public void onHit(ServerLevel level, Entity source, LivingEntity target, float damage) {
        // Clears the invulnerability window, so the hit lands even if the target was just damaged.
        target.setInvulnerableTime(0);
        DamageSource hit = new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(this == MAGMA ? DamageTypes.IN_FIRE : DamageTypes.MAGIC), source);
        target.hurtServer(level, hit, damage);

        switch (this) {
            // Effect amplifiers count from 0: STORM's amplifier 4 below gives Slowness V for 20
            // ticks.
            case VOID -> target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0));
            case FROST -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 2));
                // Adds 120 to the current frozen ticks, so repeated hits stack.
                target.setTicksFrozen(target.getTicksFrozen() + 120);
            }
            case SOUL -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
            case STORM -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 4));
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.6), target.getZ(), 14, 0.3, 0.4, 0.3, 0.1);
            }
            case WIND -> target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 15, 1));
            case BLIGHT -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
            case BLADE -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
            case MAGMA -> target.setRemainingFireTicks(100);
            case RADIANCE -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
            case SONIC -> target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 80, 0));
            case ABYSS -> target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
            case MADNESS -> target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0));
            case BLOOD -> {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 1));
                // A living source heals by the full requested damage amount, whatever hurtServer
                // actually dealt.
                if (source instanceof LivingEntity living) living.heal(damage);
            }
            case PRISM -> target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
        }

        // Sixteen dust particles at the target's mid-height, in the element's colour.
        level.sendParticles(this.particle(), target.getX(), target.getY(0.5), target.getZ(), 16, 0.4, 0.5, 0.4, 0.0);
    }
}
