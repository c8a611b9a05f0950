/*
 * Holds a single sequence number as the musicsync:stop_music custom payload. On the wire it is
 * laid out exactly like the song_ended payload.
 */
package dev.max.musicsync.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StopMusicPayload(int sequence) implements CustomPacketPayload {
    public static final Type<StopMusicPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("musicsync", "stop_music"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StopMusicPayload> CODEC = new StreamCodec<>() {
        @Override
        public StopMusicPayload decode(RegistryFriendlyByteBuf buf) {
            return new StopMusicPayload(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StopMusicPayload payload) {
            buf.writeVarInt(payload.sequence());
        }
    };

    /**
     * Only this type id tells the payload apart from song_ended, since both bodies are a single
     * VarInt.
     */
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
