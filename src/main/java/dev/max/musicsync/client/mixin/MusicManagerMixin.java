package dev.max.musicsync.client.mixin;

import dev.max.musicsync.client.MusicSyncClient;

import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public abstract class MusicManagerMixin {
    /**
     * While the server picks the tracks, the game's own music choice is left out, so that no local
     * track plays in the silence between synced songs.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void musicsync$skipLocalMusic(CallbackInfo info) {
        if (MusicSyncClient.isActive()) {
            info.cancel();
        }
    }
}
