/*
 * Runs each scenario end to end: Game starts a server process in the test's folder and client
 * processes that join it, sends commands to their standard input and waits for lines on their
 * output. await moves past each line it returns, so awaits on one Game must follow the order the
 * lines are printed, and repeating an await finds a later line. The last test runs the payload
 * codecs in-process.
 */
package dev.max.musicsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.max.musicsync.net.MusicStatePayload;
import dev.max.musicsync.net.PlayMusicPayload;
import dev.max.musicsync.net.SongEndedPayload;
import dev.max.musicsync.net.StopMusicPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job run through the stand-in server and clients as the README starts them, and the payload codecs. */
class MusicSyncTest {
    @TempDir
    Path dir;

    @Test
    void moderatorsPlayOneTrackWithOneVariantOnEveryClient() throws Exception {
        // bob is named an operator and alice is not, so her command is reported as unknown.
        try (Game server = Game.server(dir, "--ops", "bob"); Game a = server.client("alice"); Game b = server.client("bob")) {
            a.send("/musicsync play");
            a.await("chat Unknown or incomplete command");
            server.send("musicsync play");
            server.await("Music Sync: forced valid music to start now: minecraft:music.game");
            // The two full lines must match, so both clients logged the same started sound.
            assertEquals(a.await("sound started minecraft:music.game"), b.await("sound started"));
            a.await("toast Now playing: minecraft:music.game");
            // One toast per song: a second toast within a second fails the test.
            a.awaitNone("toast", 1000);
            b.send("/musicsync play");
            b.await("chat Music Sync: forced valid music to start now: minecraft:music.game");
            assertTrue(Files.readString(dir.resolve("server/config/musicsync.properties")).contains("silenceMaxSeconds=1800"));
        }
    }

    @Test
    void settingsAreNormalizedCheckedAndKept() throws Exception {
        Path config = Files.createDirectories(dir.resolve("server/config")).resolve("musicsync.properties");
        Files.writeString(config, "silenceMinSeconds=2000\nsilenceMaxSeconds=100\n");
        try (Game server = Game.server(dir)) {
            // The bad pair is repaired by raising the maximum to the minimum, so 100 becomes 2000,
            // and the repaired value is written back to the file.
            server.await("Silence range: 2000-2000 seconds.");
            assertTrue(Files.readString(config).contains("silenceMaxSeconds=2000"));
            server.send("musicsync silencemax 100");
            server.await("Music Sync: silencemax cannot be less than silencemin (2000 seconds).");
            server.send("musicsync silencemax 86401");
            // 86401 is a valid integer, so this rejection comes from the argument's range.
            server.await("got 86401");
            server.send("musicsync silencemax 3000");
            server.await("Music Sync: maximum silence set to 3000 seconds.");
            server.send("musicsync silencemin 3001");
            server.await("Music Sync: silencemin cannot be greater than silencemax (3000 seconds).");
        }
        try (Game server = Game.server(dir)) {
            server.await("Silence range: 2000-3000 seconds.");
        }
        // An unreadable minimum and a missing maximum fall back to 900 and 1800.
        Files.writeString(config, "silenceMinSeconds=soon\n");
        try (Game server = Game.server(dir)) {
            server.await("Invalid integer for silenceMinSeconds");
            server.await("Silence range: 900-1800 seconds.");
        }
    }

    @Test
    void songStartsAfterTheSilenceAndTheNextFollowsItsEnd() throws Exception {
        try (Game server = Game.server(dir); Game a = server.client("alice", "--sound-seconds", "2"); Game b = server.client("bob")) {
            server.noSilence();
            server.await("Now playing: minecraft:music.game | synced players: 2 | start: automatic");
            a.await("sound ran out minecraft:music.game");
            // alice's 2-second sound ends, the server stops bob's copy, and with zero silence the
            // next song starts at once; the repeated await finds this second line.
            b.await("sound stopped minecraft:music.game");
            server.await("Now playing: minecraft:music.game | synced players: 2 | start: automatic");
        }
    }

    @Test
    void endReportsStopTheSongOnEveryClient() throws Exception {
        try (Game server = Game.server(dir); Game a = server.client("alice"); Game b = server.client("bob")) {
            server.send("musicsync play");
            // alice's new rule ends the song on her side, and the server then stops it for bob.
            a.send("music minecraft:music.dragon 0 0 true");
            b.await("sound stopped minecraft:music.game");
            b.send("music minecraft:music.dragon -5 -10 true");
            // The two rules name the same track with different delays, and a song still starts on
            // its own.
            server.await("Now playing: minecraft:music.dragon | synced players: 2 | start: automatic");
            a.send("music minecraft:intentionally_empty 0 0 false");
            b.send("music minecraft:intentionally_empty 0 0 false");
            server.noSilence();
            Thread.sleep(500);
            server.send("musicsync play");
            server.await("Now playing: minecraft:intentionally_empty");
            long start = System.currentTimeMillis();
            server.await("Now playing: minecraft:intentionally_empty");
            // Even with zero silence, the empty track starts again only after more than 4 seconds.
            assertTrue(System.currentTimeMillis() - start > 4000);
        }
    }

    @Test
    void playNeedsOneRuleForEveryPlayer() throws Exception {
        try (Game server = Game.server(dir)) {
            server.send("musicsync play");
            server.await("Music Sync: no players are online.");
            try (Game a = server.client("alice"); Game b = server.client("bob", "--vanilla")) {
                server.send("musicsync play");
                // bob runs without the mod, and no single rule covers both players.
                server.await("Music Sync: there is no single background-music rule currently valid for every player.");
            }
            try (Game a = server.client("carol"); Game b = server.client("dave")) {
                a.send("music minecraft:music.creative 12000 24000 false");
                server.noSilence();
                // carol's rule differs from dave's, so no song starts within 2 seconds despite
                // zero silence.
                server.awaitNone("Now playing", 2000);
            }
        }
    }

    @Test
    void songStateIsDroppedWhenTheLastParticipantLeaves() throws Exception {
        try (Game server = Game.server(dir); Game a = server.client("alice")) {
            server.send("musicsync play");
            server.await("Now playing");
            try (Game b = server.client("bob")) {
                // bob joined after the song began; once alice quits, the song's state is dropped
                // and, with zero silence, bob gets a new song.
                server.noSilence();
                a.send("quit");
                a.await("sound stopped minecraft:music.game");
                b.await("sound started minecraft:music.game");
            }
        }
    }

    @Test
    void nearbyAudibleRecordFadesTheTrackOut() throws Exception {
        try (Game server = Game.server(dir); Game a = server.client("alice")) {
            server.send("musicsync play");
            a.send("record minecraft:music_disc.cat 2 0 0");
            // With the record 2 blocks away, the music is partway faded after 1 s and silent 1.5 s
            // later.
            float halfway = a.musicVolume(1000);
            assertTrue(halfway > 0 && halfway < 1, "fading: " + halfway);
            assertEquals(0, a.musicVolume(1500));
            a.send("pos 200 0 0");
            // 200 blocks away, the volume is still 0 after 0.8 s and back to 1 after 3 s more.
            assertEquals(0, a.musicVolume(800));
            assertEquals(1, a.musicVolume(3000));
            a.send("record minecraft:music_disc.13 300 0 0");
            // A record 100 blocks from alice leaves the volume at 1.
            assertEquals(1, a.musicVolume(1500));
            a.send("pos 300 0 0");
            a.send("volume records 0");
            // Standing at that record with the records volume at 0 also leaves the volume at 1.
            assertEquals(1, a.musicVolume(1500));
        }
    }

    @Test
    void gameMusicPlaysOnlyWithoutTheModOnTheServer() throws Exception {
        try (Game server = Game.server(dir, "--vanilla"); Game a = server.client("alice")) {
            a.send("music minecraft:music.game 0 0 false");
            a.await("sound started minecraft:music.game");
        }
        try (Game server = Game.server(dir); Game a = server.client("alice")) {
            a.send("music minecraft:music.game 0 0 false");
            // With the mod on the server, the client's own music starts nothing until play is
            // sent.
            a.awaitNone("sound started", 2000);
            server.send("musicsync play");
            a.await("sound started minecraft:music.game");
        }
    }

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        // Decoding from a new buffer of the written bytes checks that the bytes alone carry the
        // payload.
        return codec.decode(new RegistryFriendlyByteBuf(buf.toByteArray()));
    }

    @Test
    void payloadsRoundTripAndLongIdsAreRefused() {
        MusicStatePayload state = new MusicStatePayload("minecraft:music.game", 12000, 24000, true);
        assertEquals(state, roundTrip(MusicStatePayload.CODEC, state));
        PlayMusicPayload play = new PlayMusicPayload("minecraft:music.dragon", Long.MIN_VALUE + 7, 300);
        assertEquals(play, roundTrip(PlayMusicPayload.CODEC, play));
        assertEquals(new SongEndedPayload(-1), roundTrip(SongEndedPayload.CODEC, new SongEndedPayload(-1)));
        // -1 and 128 check a negative value and one above 127.
        assertEquals(new StopMusicPayload(128), roundTrip(StopMusicPayload.CODEC, new StopMusicPayload(128)));
        // An id of 513 characters is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> roundTrip(PlayMusicPayload.CODEC, new PlayMusicPayload("a".repeat(513), 0, 1)));
    }
}
