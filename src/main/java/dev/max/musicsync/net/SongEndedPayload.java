/*
 * Holds a single sequence number as the musicsync:song_ended custom payload, and its codec writes
 * and reads only that int, as a VarInt.
 */
package dev.max.musicsync.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SongEndedPayload(int sequence) implements CustomPacketPayload {
    public static final Type<SongEndedPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("musicsync", "song_ended"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SongEndedPayload> CODEC = new StreamCodec<>() {
        @Override
        public SongEndedPayload decode(RegistryFriendlyByteBuf buf) {
            return new SongEndedPayload(buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, SongEndedPayload payload) {
            // As a VarInt, the sequence takes 1 byte up to 127, 2 bytes up to 16383, and 5 bytes
            // for any negative number.
            buf.writeVarInt(payload.sequence());
        }
    };

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
