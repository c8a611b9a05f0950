// Stand-in for Minecraft: the game's packet buffer, in the game's wire format.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** What is read: the bytes it was made with; reading past them throws. */
    private final ByteBuffer in;

    /**
     * Writes go to their own stream, apart from what is read. So unlike the game's buffer, this
     * one never reads back what it wrote; only toByteArray gives it out.
     */
    public RegistryFriendlyByteBuf() {
        this(new byte[0]);
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        in = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** 7 bits a byte, low group first, the high bit set on every byte but the last. */
    public void writeVarInt(int value) {
        for (; (value & ~0x7F) != 0; value >>>= 7) {
            out.write(value & 0x7F | 0x80);
        }
        out.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int group = 0; group < 5; group++) {
            byte b = in.get();
            value |= (b & 0x7F) << 7 * group;
            if (b >= 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public void writeLong(long value) {
        out.writeBytes(ByteBuffer.allocate(8).putLong(value).array());
    }

    public long readLong() {
        return in.getLong();
    }

    public void writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return in.get() != 0;
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String over " + maxLength + " characters");
        }
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        out.writeBytes(utf);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("String over " + maxLength + " characters");
        }
        byte[] utf = new byte[length];
        in.get(utf);
        String value = new String(utf, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("String over " + maxLength + " characters");
        }
        return value;
    }
}
