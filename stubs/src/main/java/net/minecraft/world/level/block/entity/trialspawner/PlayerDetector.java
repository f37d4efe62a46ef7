// Stand-in for Minecraft's PlayerDetector: how a trial spawner or vault finds players.
package net.minecraft.world.level.block.entity.trialspawner;

public interface PlayerDetector {
    interface EntitySelector {
    }
}
