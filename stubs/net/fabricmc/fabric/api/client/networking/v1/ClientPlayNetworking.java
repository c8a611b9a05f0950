// Stand-in for Fabric API (not served here): the client's payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<CustomPacketPayload>> RECEIVERS = new ConcurrentHashMap<>();
    /** Set by the stand-in game once the server has answered the handshake. */
    public static volatile Connection connection;

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), (PlayPayloadHandler<CustomPacketPayload>) handler);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && connection.channels.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        connection.send(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    public static Set<Identifier> receivers() {
        return RECEIVERS.keySet();
    }

    /** Called on the connection's thread, as the game calls receivers. */
    public static void receive(Minecraft client, Identifier id, RegistryFriendlyByteBuf buf) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().decode(id, buf);
        if (payload != null && RECEIVERS.containsKey(id)) {
            RECEIVERS.get(id).receive(payload, new Context(client));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
