// Stand-in for Minecraft's UntintedParticleLeavesBlock: leaves with a falling-leaf particle.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;

public class UntintedParticleLeavesBlock extends LeavesBlock {
    protected final ParticleOptions leafParticle;
    protected final AmbientLeavesBlockSoundPlayer ambientSound;

    public UntintedParticleLeavesBlock(float leafParticleChance, ParticleOptions leafParticle, AmbientLeavesBlockSoundPlayer ambientSound,
                                       Properties properties) {
        super(leafParticleChance, properties);
        this.leafParticle = leafParticle;
        this.ambientSound = ambientSound;
    }

    /**
     * Empty here, so no falling-leaf particle appears; Minecraft's block spawns its leaf particle.
     */
    @Override
    protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {}
}
