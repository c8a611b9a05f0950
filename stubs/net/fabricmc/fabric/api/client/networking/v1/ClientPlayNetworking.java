// Stand-in for Fabric API: the client's payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static Connection connection;

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.clientboundPlay().receivers.put(type.id(), (payload, context) -> handler.receive((T) payload, (Context) context));
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && connection.channels.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        connection.send(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * This context carries only the client; Fabric API's also gives the player and a response
     * sender.
     */
    public record Context(Minecraft client) {
    }
}
