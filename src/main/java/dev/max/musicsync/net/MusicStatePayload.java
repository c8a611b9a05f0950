/*
 * Carries a sound id, a minimum and maximum delay and a replace flag as the musicsync:music_state
 * custom payload, serialized by a hand-written StreamCodec.
 */
package dev.max.musicsync.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MusicStatePayload(String soundId, int minDelay, int maxDelay, boolean replaceCurrentMusic) implements CustomPacketPayload {
    public static final Type<MusicStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("musicsync", "music_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MusicStatePayload> CODEC = new StreamCodec<>() {
        @Override
        public MusicStatePayload decode(RegistryFriendlyByteBuf buf) {
            // Reads the fields in exactly the order encode writes them. Swapping any two reads
            // would misalign every field that follows.
            return new MusicStatePayload(buf.readUtf(512), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, MusicStatePayload payload) {
            // The 512 limit matches readUtf(512) in decode, so any id short enough to be written
            // can also be read back.
            buf.writeUtf(payload.soundId(), 512);
            buf.writeVarInt(payload.minDelay());
            buf.writeVarInt(payload.maxDelay());
            buf.writeBoolean(payload.replaceCurrentMusic());
        }
    };

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
