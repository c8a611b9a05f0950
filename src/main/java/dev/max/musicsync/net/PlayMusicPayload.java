/*
 * Wraps a sound id, a 64-bit random seed and a sequence number as the musicsync:play_music custom
 * payload, with a codec that handles the three fields in declaration order.
 */
package dev.max.musicsync.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PlayMusicPayload(String soundId, long randomSeed, int sequence) implements CustomPacketPayload {
    public static final Type<PlayMusicPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("musicsync", "play_music"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayMusicPayload> CODEC = new StreamCodec<>() {
        @Override
        public PlayMusicPayload decode(RegistryFriendlyByteBuf buf) {
            return new PlayMusicPayload(buf.readUtf(512), buf.readLong(), buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, PlayMusicPayload payload) {
            buf.writeUtf(payload.soundId(), 512);
            // The seed always takes a fixed 8 bytes. The sequence below is a VarInt, which takes 1
            // byte for 0 to 127 and up to 5 bytes for larger or negative values.
            buf.writeLong(payload.randomSeed());
            buf.writeVarInt(payload.sequence());
        }
    };

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
