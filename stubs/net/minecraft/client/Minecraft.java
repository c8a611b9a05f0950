// Stand-in for Minecraft: the client, reduced to one player, sounds and music.
// Options: player name, server host and port, --sound-seconds N (how long every sound plays).
package net.minecraft.client;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.thread.BlockableEventLoop;

public final class Minecraft extends BlockableEventLoop {
    /** Set from joining a server until leaving it. */
    public LocalPlayer player;
    public final Options options = new Options();
    private final LocalPlayer localPlayer = new LocalPlayer();
    private final SoundManager soundManager;
    private final MusicManager musicManager = new MusicManager(this);
    /**
     * The music stays fixed here unless the music action changes it, unlike the game, which picks
     * situational music from where the player is, such as the menu, creative mode or the End.
     */
    private Music situationalMusic = music("music minecraft:music.game 12000 24000 false".split(" "));
    private Connection connection;

    private Minecraft(int soundTicks) {
        this.soundManager = new SoundManager(options, soundTicks);
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Music getSituationalMusic() {
        return situationalMusic;
    }

    public static void main(String[] args) throws IOException {
        List<String> options = new ArrayList<>(List.of(args));
        int index = options.indexOf("--sound-seconds");
        // Every sound lasts the same number of ticks here: the given seconds times 20, or 3600
        // ticks by default. In the game, a sound ends with its audio.
        Minecraft minecraft = new Minecraft(index < 0 ? 3600 : 20 * Integer.parseInt(options.get(index + 1)));
        minecraft.connect(options.get(0), options.get(1), Integer.parseInt(options.get(2)));
        minecraft.readInput(minecraft::act);
        minecraft.runTicks();
    }

    @Override
    protected void tick() {
        musicManager.tick();
        soundManager.tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.accept(this));
    }

    /** Joins only once the server has answered the handshake with its channels. */
    private void connect(String name, String host, int port) throws IOException {
        connection = new Connection(new Socket(host, port));
        connection.hello(name, PayloadTypeRegistry.clientboundPlay().receivers.keySet());
        ClientPlayNetworking.connection = connection;
        execute(() -> {
            player = localPlayer;
            System.out.println("joined " + host + ":" + port + " as " + name);
            // JOIN listeners get null for the handler and the sender here, while Fabric passes
            // real ones.
            ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(null, null, this));
        });
        Connection.thread(() -> {
            try {
                connection.listen(PayloadTypeRegistry.clientboundPlay(), new ClientPlayNetworking.Context(this), Connection.CHAT,
                        text -> System.out.println("chat " + text));
            } finally {
                execute(() -> act("quit"));
            }
        });
    }

    private void act(String line) {
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "music" -> situationalMusic = words[1].equals("none") ? null : music(words);
                case "pos" -> localPlayer.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "volume" -> options.setSoundSourceVolume(SoundSource.valueOf(words[1].toUpperCase()), Float.parseFloat(words[2]));
                case "record" -> soundManager.play(SoundInstance.of(soundEvent(words[1]), SoundSource.RECORDS, 4.0F, false,
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "sounds" -> soundManager.printActive();
                case "quit" -> {
                    if (player != null) {
                        // DISCONNECT listeners get a null handler here, unlike Fabric.
                        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.accept(null, this));
                    }
                    player = null;
                    running = false;
                    connection.close();
                }
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown action");
                    }
                    connection.send(Connection.frame(Connection.COMMAND, line.substring(1)));
                }
            }
        } catch (RuntimeException exception) {
            System.out.println("cannot do '" + line + "': " + exception);
        }
    }

    private static Music music(String[] words) {
        SoundEvent event = soundEvent(words[1]);
        return new Music(() -> event, Integer.parseInt(words[2]), Integer.parseInt(words[3]), Boolean.parseBoolean(words[4]));
    }

    private static SoundEvent soundEvent(String id) {
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(Identifier.tryParse(id));
        return event != null ? event : new SoundEvent(Identifier.tryParse(id));
    }
}
