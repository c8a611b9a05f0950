// Stand-in for Minecraft: the dedicated server, reduced to players, ticks,
// commands and the mods' payloads. Options: --port N (0 takes a free one), --ops a,b.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;

public final class MinecraftServer extends BlockableEventLoop {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private List<String> ops = List.of();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public static void main(String[] args) throws IOException {
        List<String> options = List.of(args);
        MinecraftServer server = new MinecraftServer();
        int port = options.contains("--port") ? Integer.parseInt(options.get(options.indexOf("--port") + 1)) : 25565;
        if (options.contains("--ops")) {
            server.ops = List.of(options.get(options.indexOf("--ops") + 1).split(","));
        }
        // Only the loopback address is bound here, unlike the dedicated server, which can listen
        // on other addresses.
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Fabric passes the registry access and the environment to command callbacks, but both are
        // null here.
        CommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(server.dispatcher, null, null));
        CommandSourceStack console = new CommandSourceStack(server, permission -> true, System.out::println);
        server.readInput(command -> {
            if (command.equals("stop")) {
                server.running = false;
            } else {
                server.runCommand(console, command);
            }
        });
        Connection.thread(() -> {
            while (true) {
                Socket client = socket.accept();
                Connection.thread(() -> server.serve(new Connection(client)));
            }
        });
        System.out.println("Listening on 127.0.0.1:" + socket.getLocalPort());
        server.runTicks();
    }

    @Override
    protected void tick() {
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.accept(this));
    }

    private void runCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage() + ": " + command));
        }
    }

    /** The player joins only after the handshake, and a closed connection drops it. */
    private void serve(Connection connection) throws IOException {
        String name = connection.hello("server", PayloadTypeRegistry.serverboundPlay().receivers.keySet());
        boolean op = ops.contains(name);
        ServerPlayer player = new ServerPlayer(name, connection, permission -> op && permission.equals(Permissions.COMMANDS_MODERATOR));
        CommandSourceStack source = new CommandSourceStack(this, player.permissions(),
                text -> connection.send(Connection.frame(Connection.CHAT, text)));
        execute(() -> {
            // No JOIN event fires here when a player joins, unlike Fabric's
            // ServerPlayConnectionEvents.JOIN.
            playerList.getPlayers().add(player);
            System.out.println(name + " joined the game");
        });
        try {
            connection.listen(PayloadTypeRegistry.serverboundPlay(), new ServerPlayNetworking.Context(this, player), Connection.COMMAND,
                    command -> execute(() -> runCommand(source, command)));
        } finally {
            execute(() -> {
                ServerPlayConnectionEvents.DISCONNECT.listeners()
                        .forEach(listener -> listener.accept(new ServerGamePacketListenerImpl(player), this));
                playerList.getPlayers().remove(player);
                System.out.println(name + " left the game");
            });
        }
    }
}
