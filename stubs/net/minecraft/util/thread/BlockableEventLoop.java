// Stand-in for Minecraft: the main thread of the server and of the client.
package net.minecraft.util.thread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import net.minecraft.network.Connection;

public abstract class BlockableEventLoop {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    protected boolean running = true;

    public void execute(Runnable task) {
        tasks.add(task);
    }

    protected abstract void tick();

    /** Each line of standard input is handled on the main thread. */
    protected void readInput(Consumer<String> handler) {
        Connection.thread(() -> {
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = input.readLine()) != null; ) {
                String trimmed = line.trim();
                execute(() -> handler.accept(trimmed));
            }
        });
    }

    /** 20 ticks a second, each running the queued tasks first. */
    protected void runTicks() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
            tick();
            LockSupport.parkNanos(next - System.nanoTime());
        }
        System.exit(0);
    }
}
