package dev.max.musicsync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/** The stand-in server or a client, started as the README starts it, in a folder of its own. */
final class Game implements AutoCloseable {
    private final Path dir;
    private final Process process;
    private final PrintStream input;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /** Lines before it are passed. */
    private int next;

    private Game(Path dir, String args, String... options) throws Exception {
        this.dir = Files.createDirectories(dir);
        String target = Path.of("target").toAbsolutePath().toString();
        String[] command = Stream.concat(Stream.of(System.getProperty("java.home") + "/bin/java", "-cp",
                target + "/classes:" + target + "/lib/*", "net.fabricmc.loader.impl.launch.Knot"),
                Stream.concat(Stream.of(args.split(" ")), Stream.of(options))).toArray(String[]::new);
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        input = new PrintStream(process.getOutputStream(), true);
        new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add)).start();
    }

    /** A server in the folder's server/; its clients get folders beside it. */
    static Game server(Path dir, String... options) throws Exception {
        Game server = new Game(dir.resolve("server"), "server --port 0", options);
        server.await("Listening on");
        server.next = 0;
        return server;
    }

    /** A client that has joined, and whose music the server has had time to hear. */
    Game client(String name, String... options) throws Exception {
        String listening = lines.stream().filter(line -> line.startsWith("Listening on")).findFirst().orElseThrow();
        Game client = new Game(dir.resolveSibling(name), "client " + name + " 127.0.0.1 " + listening.split(":")[1], options);
        await(name + " joined the game");
        Thread.sleep(300);
        return client;
    }

    void send(String line) {
        input.println(line);
    }

    /** Songs start as soon as every player's music agrees. */
    void noSilence() {
        send("musicsync silencemin 0");
        send("musicsync silencemax 0");
    }

    /** The first line not yet passed that holds the text, within 15 s. */
    String await(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (; next < lines.size(); next++) {
                if (lines.get(next).contains(text)) {
                    return lines.get(next++);
                }
            }
        }
        return fail("no line with: " + text + " in " + lines);
    }

    void awaitNone(String text, long millis) throws InterruptedException {
        Thread.sleep(millis);
        assertFalse(lines.subList(next, lines.size()).stream().anyMatch(line -> line.contains(text)), lines::toString);
    }

    /** The volume that `sounds` lists for the game music after the wait. */
    float musicVolume(long millis) throws InterruptedException {
        Thread.sleep(millis);
        send("sounds");
        String line = await("playing minecraft:music.game");
        return Float.parseFloat(line.substring(line.lastIndexOf(' ') + 1));
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
