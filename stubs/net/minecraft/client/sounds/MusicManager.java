// Stand-in for Minecraft: the game's own choice of background music. Not final,
// as in the game, so that a mixin interface may be cast to.
package net.minecraft.client.sounds;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;
    private SoundInstance toastShownFor;
    /** -1 while no wait is drawn. */
    private int nextSongDelay = -1;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** With no current track, plays the situational music after a wait drawn from its delays. */
    public void tick() {
        if (currentMusic != null && !minecraft.getSoundManager().isActive(currentMusic)) {
            currentMusic = null;
        }
        Music music = minecraft.getSituationalMusic();
        if (currentMusic != null || music == null) {
            return;
        }
        if (nextSongDelay < 0) {
            nextSongDelay = ThreadLocalRandom.current().nextInt(music.minDelay(), Math.max(music.minDelay(), music.maxDelay()) + 1);
        }
        // Music that calls for a shorter wait than the one drawn cuts it short.
        nextSongDelay = Math.min(nextSongDelay, music.maxDelay());
        if (nextSongDelay-- <= 0) {
            currentMusic = SoundInstance.of(music.sound().value(), SoundSource.MUSIC, 1.0F, true, 0, 0, 0);
            minecraft.getSoundManager().play(currentMusic);
            nextSongDelay = -1;
        }
    }

    public void stopPlaying() {
        if (currentMusic != null) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
        }
    }

    public void showNowPlayingToastIfNeeded() {
        if (currentMusic != null && currentMusic != toastShownFor) {
            toastShownFor = currentMusic;
            System.out.println("toast Now playing: " + currentMusic.getLocation());
        }
    }
}
