// Stand-in for Fabric API: one direction's payload channels, with their codecs and
// the receivers of the side they go to.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>> codecs = new ConcurrentHashMap<>();
    public final Map<Identifier, BiConsumer<CustomPacketPayload, Object>> receivers = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        codecs.put(type.id(), (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec);
    }

    /** A frame: the channel id, then the body as the registered codec writes it. */
    public RegistryFriendlyByteBuf encode(CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeUtf(payload.type().id().toString(), Connection.MAX_STRING);
        codecs.get(payload.type().id()).encode(buf, payload);
        return buf;
    }

    /** On the connection's thread, as in the game. */
    public void receive(Identifier id, RegistryFriendlyByteBuf buf, Object context) {
        if (codecs.containsKey(id) && receivers.containsKey(id)) {
            receivers.get(id).accept(codecs.get(id).decode(buf), context);
        }
    }
}
