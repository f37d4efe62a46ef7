// Stand-in for Minecraft's AmbientLeavesBlockSoundPlayer: the ambient sound of leaves; sounds do nothing here.
package net.minecraft.world.level.block.sounds;

public interface AmbientLeavesBlockSoundPlayer {
    static AmbientLeavesBlockSoundPlayer noAmbientSound() {
        return new AmbientLeavesBlockSoundPlayer() {};
    }
}
