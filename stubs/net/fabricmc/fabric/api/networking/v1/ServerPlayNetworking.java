// Stand-in for Fabric API (not served here): the server's payload receivers, and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<CustomPacketPayload>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), (PlayPayloadHandler<CustomPacketPayload>) handler);
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection().channels.contains(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection().send(PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    public static Set<Identifier> receivers() {
        return RECEIVERS.keySet();
    }

    /** Called on the connection's thread, as the game calls receivers. */
    public static void receive(MinecraftServer server, ServerPlayer player, Identifier id, RegistryFriendlyByteBuf buf) {
        CustomPacketPayload payload = PayloadTypeRegistry.serverboundPlay().decode(id, buf);
        if (payload != null && RECEIVERS.containsKey(id)) {
            RECEIVERS.get(id).receive(payload, new Context(server, player));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
