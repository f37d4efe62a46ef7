package dev.anthony.mineversity.entity.tiny;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base for tiny-world hostiles: ambient, hurt and death sounds come from the mob's own
 * named sound events, and steps use a quiet, high-pitched spider step.
 */
abstract class TinyMonster extends Monster {
    protected TinyMonster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Bug.sound may give null, as the check in playNamed shows. A null here leaves the mob silent
     * for that sound.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return Bug.sound(this, "ambient");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return Bug.sound(this, "hurt");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return Bug.sound(this, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // The low volume of 0.15 and the raised pitch of 1.6 make the step sound small.
        playSound(SoundEvents.SPIDER_STEP, 0.15F, 1.6F);
    }

    /** Plays the mob's named sound event if one exists, else does nothing. */
    protected final void playNamed(String event, float volume, float pitch) {
        SoundEvent sound = Bug.sound(this, event);
        if (sound != null) {
            playSound(sound, volume, pitch);
        }
    }
}
