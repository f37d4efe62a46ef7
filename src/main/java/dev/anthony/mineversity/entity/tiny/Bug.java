/*
 * Base class for the tiny bugs that are plain pathfinding mobs, plus the static sound lookup that
 * other tiny mobs call directly. Sound names are built from the path of the entity type's registry
 * identifier and a suffix, then resolved through ElementalSounds. The ambient, hurt and death
 * overrides and playNamed all go through that one lookup.
 */
package dev.anthony.mineversity.entity.tiny;

import dev.anthony.mineversity.entity.elemental.ElementalSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared base for the tiny bugs: sounds are looked up from the entity type's
 * identifier ({@code entity.<path>.{ambient,hurt,death}}).
 */
public abstract class Bug extends PathfinderMob {
    protected Bug(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** entity.<path>.<sub> resolved from the entity type's identifier. */
    static SoundEvent sound(Entity entity, String sub) {
        // A type whose identifier path is aphid_grazer, asked for hurt, resolves the name
        // entity.aphid_grazer.hurt.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // An unregistered type has no key; the lookup yields null, which callers pass on as no
        // sound.
        if (id == null) return null;
        return ElementalSounds.get("entity." + id.getPath() + "." + sub);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return sound(this, "ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return sound(this, "hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return sound(this, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Same step sound as the other tiny bugs: spider steps at 0.15 volume and 1.6 pitch.
        this.playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.6F);
    }

    /** Plays the named sound if it exists — null-safe. */
    protected final void playNamed(String sub, float volume, float pitch) {
        // The event can be null, so playSound runs only when a sound was found.
        SoundEvent event = sound(this, sub);
        if (event != null) this.playSound(event, volume, pitch);
    }
}
