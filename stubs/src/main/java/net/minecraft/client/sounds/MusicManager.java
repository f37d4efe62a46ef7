// Stand-in for Minecraft's MusicManager: remembers what music is playing; sound does nothing.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

public class MusicManager {
    private Music playing;

    public void startPlaying(Music music) {
        playing = music;
    }

    public void stopPlaying() {
        playing = null;
    }

    public boolean isPlayingMusic(Music music) {
        return playing == music;
    }
}
