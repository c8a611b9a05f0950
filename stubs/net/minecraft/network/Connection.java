// Stand-in for Minecraft: a loopback connection that carries length-prefixed frames,
// each a channel id and a body.
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.resources.Identifier;

public final class Connection {
    /** The host's own channels: the handshake, a command a player typed, and chat back to the player. */
    public static final String HELLO = "minecraft:hello";
    public static final String COMMAND = "minecraft:command";
    public static final String CHAT = "minecraft:chat";
    public static final int MAX_STRING = 32767;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /** The channels the other side registered receivers for. */
    public final Set<Identifier> channels = ConcurrentHashMap.newKeySet();

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public synchronized void send(RegistryFriendlyByteBuf buf) {
        byte[] bytes = buf.toByteArray();
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException exception) {
            close();
        }
    }

    public RegistryFriendlyByteBuf read() throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new RegistryFriendlyByteBuf(bytes);
    }

    /** Until the connection closes: each payload goes to its receiver, and the text channel's text to the handler. */
    public void listen(PayloadTypeRegistry payloads, Object context, String textChannel, Consumer<String> text) throws IOException {
        while (true) {
            RegistryFriendlyByteBuf buf = read();
            String channel = buf.readUtf(MAX_STRING);
            if (channel.equals(textChannel)) {
                text.accept(buf.readUtf(MAX_STRING));
            } else {
                payloads.receive(Identifier.tryParse(channel), buf, context);
            }
        }
    }

    public static RegistryFriendlyByteBuf frame(String channel, String text) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeUtf(channel, MAX_STRING);
        buf.writeUtf(text, MAX_STRING);
        return buf;
    }

    /** The handshake: each side sends its name and the channels it receives, then reads the other's. */
    public String hello(String name, Collection<Identifier> receivers) throws IOException {
        RegistryFriendlyByteBuf buf = frame(HELLO, name);
        buf.writeVarInt(receivers.size());
        receivers.forEach(id -> buf.writeUtf(id.toString(), MAX_STRING));
        send(buf);
        RegistryFriendlyByteBuf answer = read();
        answer.readUtf(MAX_STRING);
        String otherName = answer.readUtf(MAX_STRING);
        for (int count = answer.readVarInt(); count > 0; count--) {
            channels.add(Identifier.tryParse(answer.readUtf(MAX_STRING)));
        }
        return otherName;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /** A daemon thread, so that the tick loop alone keeps a program running. */
    public static void thread(IoTask body) {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (IOException exception) {
                // The socket or the input was closed.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public interface IoTask {
        void run() throws IOException;
    }
}
