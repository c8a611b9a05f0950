/*
 * Keeps background music in step across all online players of a Fabric server. Clients report
 * their current music rule through MusicStatePayload. On each server tick while nothing plays, if
 * every player reports the same non-blank rule, a start is scheduled after a random silence from
 * the configured range. A PlayMusicPayload carrying one shared seed and a sequence number then
 * goes to each player able to receive it. A matching SongEndedPayload from any recipient stops the
 * song for everyone and returns to scheduling, and moderator commands force a start or change the
 * silence bounds, which persist in a properties file.
 */
package dev.max.musicsync;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.context.CommandContext;

import dev.max.musicsync.net.MusicStatePayload;
import dev.max.musicsync.net.PlayMusicPayload;
import dev.max.musicsync.net.SongEndedPayload;
import dev.max.musicsync.net.StopMusicPayload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MusicSync implements ModInitializer {
    public static final String MOD_ID = "musicsync";
    public static final String VERSION_LABEL = "v1.0.3";
    public static final Logger LOGGER = LoggerFactory.getLogger("Music Sync " + VERSION_LABEL);

    /**
     * Default silence runs from 15 to 30 minutes, in seconds.
     */
    private static final int DEFAULT_SILENCE_MIN_SECONDS = 15 * 60;
    private static final int DEFAULT_SILENCE_MAX_SECONDS = 30 * 60;
    /**
     * One day in seconds; this caps both command arguments and values read from the config file.
     */
    private static final int MAX_SILENCE_SECONDS = 24 * 60 * 60;
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("musicsync.properties");

    /**
     * Latest rule reported by each player; a player without an entry blocks any common music.
     */
    private static final Map<UUID, MusicState> STATES = new HashMap<>();
    /**
     * Players the current song was actually sent to; only their end reports count, and the set
     * emptying on disconnect ends playback.
     */
    private static final Set<UUID> PARTICIPANTS = new HashSet<>();

    /**
     * Counts END_SERVER_TICK callbacks and is the clock that nextStartTick is compared against.
     */
    private static long serverTicks;
    /**
     * -1 means no countdown is pending.
     */
    private static long nextStartTick = -1L;
    /**
     * Incremented per started song and carried in play, stop and end payloads, so an end report
     * for an earlier song is ignored.
     */
    private static int sequence;
    private static boolean playing;
    /**
     * Rule the pending countdown was drawn for; when the common rule differs, the countdown is
     * redrawn.
     */
    private static MusicState scheduledState;
    private static String currentSoundId = "";
    private static int silenceMinSeconds = DEFAULT_SILENCE_MIN_SECONDS;
    private static int silenceMaxSeconds = DEFAULT_SILENCE_MAX_SECONDS;

    @Override
    public void onInitialize() {
        loadConfig();
        PayloadTypeRegistry.serverboundPlay().register(MusicStatePayload.TYPE, MusicStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PlayMusicPayload.TYPE, PlayMusicPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SongEndedPayload.TYPE, SongEndedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StopMusicPayload.TYPE, StopMusicPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(MusicStatePayload.TYPE, (payload, context) ->
                context.server().execute(() -> {
                    // Client delays are normalised: a negative minimum becomes 0, and the maximum
                    // is raised to at least the minimum, so (5, 2) is stored as (5, 5).
                    int minDelay = Math.max(0, payload.minDelay());
                    int maxDelay = Math.max(minDelay, payload.maxDelay());
                    STATES.put(context.player().getUUID(), new MusicState(
                            payload.soundId(),
                            minDelay,
                            maxDelay,
                            payload.replaceCurrentMusic()
                    ));
                })
        );

        ServerPlayNetworking.registerGlobalReceiver(SongEndedPayload.TYPE, (payload, context) ->
                context.server().execute(() -> {
                    // All three must hold: a song is playing, the report names the current
                    // sequence, and the sender was sent that song.
                    if (playing && payload.sequence() == sequence && PARTICIPANTS.contains(context.player().getUUID())) {
                        finishSong(context.server());
                    }
                })
        );

        // Drops the leaving player's rule; if they were the last recipient, playback is marked
        // over without sending a stop, and the next tick schedules anew.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            STATES.remove(id);
            PARTICIPANTS.remove(id);
            if (playing && PARTICIPANTS.isEmpty()) {
                playing = false;
                currentSoundId = "";
                scheduledState = null;
                nextStartTick = -1L;
            }
        });

        // The whole /musicsync tree needs moderator permission; Brigadier rejects seconds outside
        // 0 to MAX_SILENCE_SECONDS before the handlers run.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(literal("musicsync")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
                        .then(literal("play").executes(MusicSync::executePlayCommand))
                        .then(literal("silencemin").then(argument("seconds", integer(0, MAX_SILENCE_SECONDS))
                                .executes(MusicSync::executeSilenceMinCommand)))
                        .then(literal("silencemax").then(argument("seconds", integer(0, MAX_SILENCE_SECONDS))
                                .executes(MusicSync::executeSilenceMaxCommand))))
        );

        ServerTickEvents.END_SERVER_TICK.register(MusicSync::tickServer);
        LOGGER.info("Music Sync {} initialized for Minecraft 26.2. Silence range: {}-{} seconds.", VERSION_LABEL, silenceMinSeconds, silenceMaxSeconds);
    }

    /**
     * Starts the common rule immediately, skipping the silence; any current song is stopped first,
     * so clients receive a stop for the old sequence before a play for the new one.
     */
    private static int executePlayCommand(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        MinecraftServer server = source.getServer();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        if (players.isEmpty()) {
            source.sendFailure(Component.literal("Music Sync: no players are online."));
            return 0;
        }

        Optional<MusicState> common = findCommonMusic(players);
        if (common.isEmpty()) {
            source.sendFailure(Component.literal(
                    "Music Sync: there is no single background-music rule currently valid for every player."
            ));
            return 0;
        }

        MusicState forcedState = common.get();
        if (playing) {
            stopCurrentSong(server);
        }

        scheduledState = forcedState;
        nextStartTick = -1L;
        startSong(players, forcedState, true);
        source.sendSuccess(
                () -> Component.literal("Music Sync: forced valid music to start now: " + forcedState.soundId()),
                false
        );
        return 1;
    }

    /**
     * Rejects a minimum above the current maximum to keep min <= max, then saves and drops any
     * idle countdown, so the next tick draws from the new range.
     */
    private static int executeSilenceMinCommand(CommandContext<CommandSourceStack> context) {
        int seconds = getInteger(context, "seconds");
        if (seconds > silenceMaxSeconds) {
            context.getSource().sendFailure(Component.literal(
                    "Music Sync: silencemin cannot be greater than silencemax (" + silenceMaxSeconds + " seconds)."
            ));
            return 0;
        }

        silenceMinSeconds = seconds;
        saveConfig();
        resetPendingDelay();
        context.getSource().sendSuccess(
                () -> Component.literal("Music Sync: minimum silence set to " + seconds + " seconds."),
                true
        );
        return 1;
    }

    /**
     * Mirror of the minimum command: a maximum below the current minimum is refused, so the range
     * never inverts.
     */
    private static int executeSilenceMaxCommand(CommandContext<CommandSourceStack> context) {
        int seconds = getInteger(context, "seconds");
        if (seconds < silenceMinSeconds) {
            context.getSource().sendFailure(Component.literal(
                    "Music Sync: silencemax cannot be less than silencemin (" + silenceMinSeconds + " seconds)."
            ));
            return 0;
        }

        silenceMaxSeconds = seconds;
        saveConfig();
        resetPendingDelay();
        context.getSource().sendSuccess(
                () -> Component.literal("Music Sync: maximum silence set to " + seconds + " seconds."),
                true
        );
        return 1;
    }

    /**
     * While a song plays there is no countdown to drop; the next one is drawn after the song
     * stops.
     */
    private static void resetPendingDelay() {
        if (!playing) {
            scheduledState = null;
            nextStartTick = -1L;
        }
    }

    /**
     * Runs once per server tick: it resets on an empty server, prunes stale rules, and while idle
     * either (re)schedules or starts the common song.
     */
    private static void tickServer(MinecraftServer server) {
        serverTicks++;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // With nobody online, all rule, participant and schedule state is wiped.
        if (players.isEmpty()) {
            STATES.clear();
            PARTICIPANTS.clear();
            playing = false;
            currentSoundId = "";
            scheduledState = null;
            nextStartTick = -1L;
            return;
        }

        // Removes rules whose UUID no longer resolves to an online player.
        STATES.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        // During playback nothing is scheduled; the song ends through an end report, the last
        // recipient leaving, or the play command.
        if (playing) {
            return;
        }

        Optional<MusicState> commonOptional = findCommonMusic(players);
        if (commonOptional.isEmpty()) {
            scheduledState = null;
            nextStartTick = -1L;
            return;
        }

        MusicState common = commonOptional.get();
        // A new or changed common rule gets a fresh delay; the song never starts on that same
        // tick, so a zero delay starts on the next one.
        if (!common.equals(scheduledState)) {
            scheduledState = common;
            nextStartTick = serverTicks + chooseDelay(common);
            return;
        }

        // A matching rule without a countdown gets one drawn now.
        if (nextStartTick < 0L) {
            nextStartTick = serverTicks + chooseDelay(common);
        } else if (serverTicks >= nextStartTick) {
            startSong(players, common, false);
        }
    }

    /**
     * Returns empty if any player has no rule, a blank sound id, or a rule unequal to the first
     * player's; an empty list also yields empty through ofNullable.
     */
    private static Optional<MusicState> findCommonMusic(List<ServerPlayer> players) {
        MusicState common = null;
        for (ServerPlayer player : players) {
            MusicState state = STATES.get(player.getUUID());
            if (state == null || state.soundId().isBlank()) {
                return Optional.empty();
            }
            if (common == null) {
                common = state;
            } else if (!common.equals(state)) {
                return Optional.empty();
            }
        }
        return Optional.ofNullable(common);
    }

    private static long chooseDelay(MusicState state) {
        // Only a replacing rule with both client delays at zero starts without silence; every
        // other rule uses the server's silence range, not the client delays.
        if (state.replaceCurrentMusic() && state.minDelay() == 0 && state.maxDelay() == 0) {
            return 0L;
        }

        // 20 server ticks per second
        long minTicks = silenceMinSeconds * 20L;
        long maxTicks = silenceMaxSeconds * 20L;
        // Equal bounds give a fixed delay, e.g. 900 seconds is 18000 ticks.
        if (maxTicks <= minTicks) {
            return minTicks;
        }
        // nextLong excludes its upper bound, so the +1 makes the maximum reachable: 15 to 30
        // minutes yields 18000 to 36000 ticks inclusive.
        return ThreadLocalRandom.current().nextLong(minTicks, maxTicks + 1L);
    }

    /**
     * Each start takes a new sequence and one random seed sent unchanged to every recipient; only
     * players whose client accepts PlayMusicPayload receive it and become participants.
     */
    private static void startSong(List<ServerPlayer> players, MusicState state, boolean forcedByCommand) {
        sequence++;
        long randomSeed = ThreadLocalRandom.current().nextLong();
        PlayMusicPayload payload = new PlayMusicPayload(state.soundId(), randomSeed, sequence);
        PARTICIPANTS.clear();
        for (ServerPlayer player : players) {
            if (ServerPlayNetworking.canSend(player, PlayMusicPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
                PARTICIPANTS.add(player.getUUID());
            }
        }

        // If nobody could receive the song, the server stays idle with no countdown, so the next
        // tick reschedules.
        if (PARTICIPANTS.isEmpty()) {
            scheduledState = null;
            nextStartTick = -1L;
            return;
        }

        playing = true;
        currentSoundId = state.soundId();
        nextStartTick = -1L;
        LOGGER.info("Now playing: {} | synced players: {} | start: {}",
                currentSoundId,
                PARTICIPANTS.size(),
                forcedByCommand ? "/musicsync play" : "automatic");
    }

    /**
     * An ended song is handled exactly like a stop.
     */
    private static void finishSong(MinecraftServer server) {
        stopCurrentSong(server);
    }

    /**
     * Sends the stop to every online player able to receive it, not only participants, then
     * returns to idle so the next tick draws a new delay.
     */
    private static void stopCurrentSong(MinecraftServer server) {
        StopMusicPayload payload = new StopMusicPayload(sequence);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(player, StopMusicPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }

        PARTICIPANTS.clear();
        playing = false;
        currentSoundId = "";
        scheduledState = null;
        nextStartTick = -1L;
    }

    /**
     * A missing or unreadable file leaves the defaults; values are clamped to 0 to
     * MAX_SILENCE_SECONDS, and a maximum below the minimum is raised to it (min 2000, max 1000
     * becomes 2000 and 2000), then written back.
     */
    private static void loadConfig() {
        Properties properties = new Properties();
        if (Files.isRegularFile(CONFIG_PATH)) {
            try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
                properties.load(input);
            } catch (IOException exception) {
                LOGGER.warn("Could not read {}. Using defaults.", CONFIG_PATH, exception);
            }
        }

        silenceMinSeconds = readInt(properties, "silenceMinSeconds", DEFAULT_SILENCE_MIN_SECONDS);
        silenceMaxSeconds = readInt(properties, "silenceMaxSeconds", DEFAULT_SILENCE_MAX_SECONDS);
        silenceMinSeconds = Math.max(0, Math.min(MAX_SILENCE_SECONDS, silenceMinSeconds));
        silenceMaxSeconds = Math.max(0, Math.min(MAX_SILENCE_SECONDS, silenceMaxSeconds));
        if (silenceMaxSeconds < silenceMinSeconds) {
            silenceMaxSeconds = silenceMinSeconds;
        }

        saveConfig();
    }

    /**
     * An absent key or a value that is not an integer after trimming returns the fallback; bad
     * values are logged.
     */
    private static int readInt(Properties properties, String key, int fallback) {
        String value = properties.getProperty(key);
        if (value == null) {
            return fallback;
        }

        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            LOGGER.warn("Invalid integer for {} in {}: {}", key, CONFIG_PATH, value);
            return fallback;
        }
    }

    /**
     * Rewrites the whole file with just the two keys; on failure it only logs, so the in-memory
     * values stay in force.
     */
    private static void saveConfig() {
        Properties properties = new Properties();
        properties.setProperty("silenceMinSeconds", Integer.toString(silenceMinSeconds));
        properties.setProperty("silenceMaxSeconds", Integer.toString(silenceMaxSeconds));

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (OutputStream output = Files.newOutputStream(CONFIG_PATH)) {
                properties.store(output, "Music Sync " + VERSION_LABEL + " server settings (values are seconds)");
            }
        } catch (IOException exception) {
            LOGGER.error("Could not save Music Sync configuration to {}.", CONFIG_PATH, exception);
        }
    }

    /**
     * Record equality compares all four components, so players share a rule only when sound id,
     * both delays and the replace flag match.
     */
    private record MusicState(String soundId, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
    }
}
