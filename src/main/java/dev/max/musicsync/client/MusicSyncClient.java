/*
 * Client side of server-chosen music. Each tick it reports to the server the situational music the
 * game wants, plays the track the server picks, and tells the server when that track ends or is
 * abandoned. Connection events reset the shared static state and turn the feature on only when the
 * server accepts MusicStatePayload. Play and stop packets are moved to the client thread before
 * they touch that state. A sound listener collects positional RECORDS sounds so the synced track
 * can fade out while the player is within range of one, and currentSequence ties stop and
 * song-ended messages to the track the server started.
 */
package dev.max.musicsync.client;

import dev.max.musicsync.client.mixin.MusicManagerAccessor;
import dev.max.musicsync.net.MusicStatePayload;
import dev.max.musicsync.net.PlayMusicPayload;
import dev.max.musicsync.net.SongEndedPayload;
import dev.max.musicsync.net.StopMusicPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class MusicSyncClient implements ClientModInitializer, SoundEventListener {
    /**
     * After the last in-range record sound, suppression stays on for this many ticks before the
     * synced track may fade back in, so short gaps do not make it flicker.
     */
    private static final int RECORDS_RELEASE_HOLD_TICKS = 20;

    private static boolean active;
    private static SyncedMusicSoundInstance currentSound;
    private static String currentRuleId = "";
    /**
     * Sequence of the track now playing, or -1 when there is none; stop packets act only when
     * their sequence matches this value.
     */
    private static int currentSequence = -1;
    private static int currentSoundTicks;
    /**
     * Set on the first tick the sound manager reports the sound active, which lets tick tell a
     * track that never started apart from one that finished.
     */
    private static boolean currentSoundSeen;
    /**
     * Reset on join and disconnect so that the next tick sends a fresh state report.
     */
    private static String lastState = "";
    private static int reportTicker;
    private static int recordsReleaseHoldTicks;
    /**
     * Maps each active non-relative RECORDS sound to its audible range; tick removes entries once
     * the sound manager no longer reports them active.
     */
    private static final Map<SoundInstance, Float> RECORD_SOUNDS = new ConcurrentHashMap<>();
    /**
     * Kept so the static tick method can register this object as a sound listener.
     */
    private static MusicSyncClient instance;
    /**
     * The sound manager this listener was added to; if the client's manager changes, the listener
     * is registered again.
     */
    private static SoundManager listeningSoundManager;

    @Override
    public void onInitializeClient() {
        instance = this;

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The feature is on only if the server has the state channel; otherwise the game's own
            // music manager is left untouched.
            active = ClientPlayNetworking.canSend(MusicStatePayload.TYPE);
            lastState = "";
            reportTicker = 0;
            recordsReleaseHoldTicks = 0;
            RECORD_SOUNDS.clear();
            if (active) {
                // Vanilla music is stopped so that only server-chosen tracks play.
                client.getMusicManager().stopPlaying();
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The synced sound is stopped while the client is still at hand, and only then is the
            // feature turned off.
            stopSyncedSound(client);
            active = false;
            lastState = "";
            reportTicker = 0;
            recordsReleaseHoldTicks = 0;
            RECORD_SOUNDS.clear();
        });

        ClientPlayNetworking.registerGlobalReceiver(PlayMusicPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    if (active) {
                        playSyncedMusic(context.client(), payload);
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(StopMusicPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    // A stop for a track that has already been replaced or ended carries an older
                    // sequence and is ignored.
                    if (payload.sequence() == currentSequence) {
                        stopSyncedSound(context.client());
                    }
                }));

        ClientTickEvents.END_CLIENT_TICK.register(MusicSyncClient::tick);
    }

    @Override
    public void onPlaySound(SoundInstance sound, WeighedSoundEvents soundEvent, float range) {
        if (!active || sound.getSource() != SoundSource.RECORDS || sound.isRelative()) {
            return;
        }
        // The range is floored at 1, so a sound reporting range 0.2 still counts as audible within
        // 1 block.
        RECORD_SOUNDS.put(sound, Math.max(1.0F, range));
    }

    public static boolean isActive() {
        return active;
    }

    private static void ensureSoundListenerRegistered(Minecraft minecraft) {
        if (instance == null) {
            return;
        }

        SoundManager soundManager = minecraft.getSoundManager();
        // Adding the same manager twice would deliver each sound event twice, so an
        // already-registered manager is skipped.
        if (soundManager == null || soundManager == listeningSoundManager) {
            return;
        }

        soundManager.addListener(instance);
        listeningSoundManager = soundManager;
        // Entries from the previous manager would never be reported active by the new one.
        RECORD_SOUNDS.clear();
    }

    private static void tick(Minecraft minecraft) {
        ensureSoundListenerRegistered(minecraft);

        if (!active || minecraft.player == null) {
            return;
        }

        // Counts ticks toward the 100-tick periodic report; it must advance before
        // reportMusicState reads it.
        reportTicker++;
        reportMusicState(minecraft);
        updateLocalMusicSuppression(minecraft);

        if (currentSound == null) {
            return;
        }

        currentSoundTicks++;
        boolean soundActive = minecraft.getSoundManager().isActive(currentSound);
        if (soundActive) {
            currentSoundSeen = true;
            // Keeps the now-playing toast in step while the track is audible.
            minecraft.getMusicManager().showNowPlayingToastIfNeeded();
        }

        Music desired = minecraft.getSituationalMusic();
        // If the game wants different music that should replace the current one, the synced track
        // is dropped and reported as finished so the server can choose again.
        if (desired != null && desired.replaceCurrentMusic()) {
            String desiredId = getMusicId(desired);
            // A blank id (unregistered sound) or the same rule id does not count as a change.
            if (!desiredId.isBlank() && !desiredId.equals(currentRuleId)) {
                reportSongFinished(minecraft, true);
                return;
            }
        }

        // The sound was audible earlier and has now stopped, which is a normal end of the track.
        if (currentSoundSeen && !soundActive) {
            reportSongFinished(minecraft, false);
            return;
        }

        // The sound never started within the grace period.
        if (!currentSoundSeen && currentSoundTicks > 100) {
            // At 20 ticks per second, 100 ticks is five seconds.
            reportSongFinished(minecraft, true);
        }
    }

    private static void updateLocalMusicSuppression(Minecraft minecraft) {
        if (currentSound == null || minecraft.player == null) {
            // With no synced track, nothing is suppressed; inactive entries are only pruned so the
            // map does not keep sounds that have ended.
            RECORD_SOUNDS.entrySet().removeIf(entry -> !minecraft.getSoundManager().isActive(entry.getKey()));
            return;
        }

        boolean nearbyRecordsSound = false;
        // When the records volume is muted, no record sound counts as nearby, so the hold counter
        // just runs down.
        if (minecraft.options.getSoundSourceVolume(SoundSource.RECORDS) > 0.001F) {
            double playerX = minecraft.player.getX();
            double playerY = minecraft.player.getY();
            double playerZ = minecraft.player.getZ();
            for (Map.Entry<SoundInstance, Float> entry : RECORD_SOUNDS.entrySet()) {
                SoundInstance sound = entry.getKey();
                if (!minecraft.getSoundManager().isActive(sound)) {
                    // Removing during iteration is allowed here because ConcurrentHashMap
                    // iterators do not fail on concurrent changes.
                    RECORD_SOUNDS.remove(sound);
                    continue;
                }

                double dx = sound.getX() - playerX;
                double dy = sound.getY() - playerY;
                double dz = sound.getZ() - playerZ;
                double range = entry.getValue();
                // Squared distances avoid a square root; with range 16 and a sound 10 blocks away
                // on both x and z, 200 <= 256, so the record counts as nearby.
                if (dx * dx + dy * dy + dz * dz <= range * range) {
                    nearbyRecordsSound = true;
                    break;
                }
            }
        }

        if (nearbyRecordsSound) {
            recordsReleaseHoldTicks = RECORDS_RELEASE_HOLD_TICKS;
        } else if (recordsReleaseHoldTicks > 0) {
            recordsReleaseHoldTicks--;
        }

        // After the last nearby tick, the counter goes 20, 19, … 0; suppression ends on the tick
        // it reaches 0, and the track starts fading back in.
        currentSound.setSuppressed(nearbyRecordsSound || recordsReleaseHoldTicks > 0);
    }

    private static void reportMusicState(Minecraft minecraft) {
        Music music = minecraft.getSituationalMusic();
        String soundId = "";
        int minDelay = 0;
        int maxDelay = 0;
        boolean replace = false;

        if (music != null) {
            soundId = getMusicId(music);
            // Delays are clamped so that 0 <= min <= max; a min of -5 with a max of 3 is sent as 0
            // and 3.
            minDelay = Math.max(0, music.minDelay());
            maxDelay = Math.max(minDelay, music.maxDelay());
            replace = music.replaceCurrentMusic();
        }

        // A report is sent only when one of these four values changes, or as a periodic refresh
        // once reportTicker reaches 100.
        String stateKey = soundId + "|" + minDelay + "|" + maxDelay + "|" + replace;
        boolean periodicRefresh = reportTicker >= 100;
        if (stateKey.equals(lastState) && !periodicRefresh) {
            return;
        }

        // The channel is checked again at send time, since the connection can change after join.
        if (ClientPlayNetworking.canSend(MusicStatePayload.TYPE)) {
            ClientPlayNetworking.send(new MusicStatePayload(soundId, minDelay, maxDelay, replace));
        }
        lastState = stateKey;
        if (periodicRefresh) {
            reportTicker = 0;
        }
    }

    private static String getMusicId(Music music) {
        Identifier identifier = BuiltInRegistries.SOUND_EVENT.getKey(music.sound().value());
        // A sound event missing from the registry yields an empty id.
        return identifier == null ? "" : identifier.toString();
    }

    private static void playSyncedMusic(Minecraft minecraft, PlayMusicPayload payload) {
        // The previous synced track and any vanilla music stop before the new one starts, even if
        // the new id later fails to resolve.
        stopSyncedSound(minecraft);
        minecraft.getMusicManager().stopPlaying();

        Identifier identifier = Identifier.tryParse(payload.soundId());
        // For a bad or unknown id, nothing plays and currentSequence stays -1, so no song-ended
        // message is sent for this sequence.
        if (identifier == null) {
            return;
        }

        SoundEvent soundEvent = BuiltInRegistries.SOUND_EVENT.getValue(identifier);
        if (soundEvent == null) {
            return;
        }

        // The server's seed feeds the random source used to choose among the event's sound
        // variants, so clients given the same seed pick the same variant.
        SyncedMusicSoundInstance sound = new SyncedMusicSoundInstance(soundEvent, payload.randomSeed());
        minecraft.getSoundManager().play(sound);
        currentSound = sound;
        currentRuleId = payload.soundId();
        currentSequence = payload.sequence();
        currentSoundTicks = 0;
        currentSoundSeen = false;
        // Applies suppression at once if a record is already nearby, so the track fades from its
        // first tick.
        updateLocalMusicSuppression(minecraft);

        // Register the synced sound as the music manager's current track.
        ((MusicManagerAccessor) minecraft.getMusicManager()).musicsync$setCurrentMusic(sound);
        // With the synced sound set as current music, the manager's toast and stopPlaying act on
        // it.
        minecraft.getMusicManager().showNowPlayingToastIfNeeded();
    }

    private static void reportSongFinished(Minecraft minecraft, boolean stopSound) {
        // Captured first, because the reset below sets the sequence to -1.
        int finishedSequence = currentSequence;
        if (currentSound != null) {
            // The music manager now holds the synced sound as its current music, so stopping it
            // through the manager stops the track.
            minecraft.getMusicManager().stopPlaying();
        }
        currentSound = null;
        currentRuleId = "";
        currentSequence = -1;
        currentSoundTicks = 0;
        currentSoundSeen = false;
        recordsReleaseHoldTicks = 0;

        // Nothing is sent if no server track was being followed.
        if (finishedSequence >= 0 && ClientPlayNetworking.canSend(SongEndedPayload.TYPE)) {
            ClientPlayNetworking.send(new SongEndedPayload(finishedSequence));
        }
    }

    /**
     * Does the same reset as reportSongFinished but sends no message; used for server stops,
     * before a new track starts, and on disconnect.
     */
    private static void stopSyncedSound(Minecraft minecraft) {
        if (currentSound != null) {
            minecraft.getMusicManager().stopPlaying();
        }
        currentSound = null;
        currentRuleId = "";
        currentSequence = -1;
        currentSoundTicks = 0;
        currentSoundSeen = false;
        recordsReleaseHoldTicks = 0;
    }

}
