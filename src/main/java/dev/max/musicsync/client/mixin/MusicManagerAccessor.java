/*
 * Mixin accessor that writes MusicManager's private currentMusic field, so a sound started
 * elsewhere becomes the manager's current track.
 */
package dev.max.musicsync.client.mixin;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MusicManager.class)
public interface MusicManagerAccessor {
    @Accessor("currentMusic")
    void musicsync$setCurrentMusic(SoundInstance music);
}
