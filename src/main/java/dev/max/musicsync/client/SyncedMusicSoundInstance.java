/*
 * Server-chosen track played as non-positional MUSIC that fades out while suppressed and fades
 * back in otherwise. Each tick, fadeProgress moves 1/40 toward 1 or 0, and the volume is 1 minus
 * the smootherstep of that progress, so a full fade takes 40 ticks.
 */
package dev.max.musicsync.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class SyncedMusicSoundInstance extends AbstractTickableSoundInstance {
    private static final int FADE_TICKS = 40;
    private static final float FADE_STEP = 1.0F / FADE_TICKS;

    private boolean suppressed;
    private float fadeProgress;

    public SyncedMusicSoundInstance(SoundEvent event, long randomSeed) {
        super(event, SoundSource.MUSIC, RandomSource.create(randomSeed));
        this.volume = 1.0F;
        this.pitch = 1.0F;
        this.looping = false;
        this.delay = 0;
        // No attenuation, plus a relative position at the origin, keeps the track at full level
        // wherever the player stands.
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.relative = true;
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.fadeProgress = 0.0F;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public boolean canStartSilent() {
        // Allows the sound to play even when its volume is 0, as it is while fully faded.
        return true;
    }

    @Override
    public void tick() {
        if (this.suppressed) {
            this.fadeProgress = Math.min(1.0F, this.fadeProgress + FADE_STEP);
        } else {
            this.fadeProgress = Math.max(0.0F, this.fadeProgress - FADE_STEP);
        }

        // Smootherstep easing of the fade.
        float t = this.fadeProgress;
        // For example, t = 0.25 gives about 0.104, so the volume is about 0.896; t = 0.5 gives
        // 0.5.
        float eased = t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
        this.volume = 1.0F - eased;
    }
}
