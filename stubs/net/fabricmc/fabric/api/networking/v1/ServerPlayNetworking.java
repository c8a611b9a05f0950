// Stand-in for Fabric API: the server's payload receivers, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.serverboundPlay().receivers.put(type.id(), (payload, context) -> handler.receive((T) payload, (Context) context));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection().channels.contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection().send(PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's context also offers a response sender; this one has only the server and player.
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
