package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Minecraft's PacketByteBuf (class_2540): the game's wire format (VarInts, UTF-8 strings with a
 * length cap, identifiers, packed block positions) over a netty ByteBuf.
 */
public class class_2540 {
    private static final int DEFAULT_MAX_STRING = 32767;

    protected final ByteBuf buf;

    /**
     * Wraps the buffer instead of extending ByteBuf as the game's PacketByteBuf does, so only the
     * methods shown here can be called.
     */
    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public long readLong() {
        return buf.readLong();
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public class_2540 method_52974(long value) {
        buf.writeLong(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10788(String string, int maxLength) {
        if (string.length() > maxLength) {
            // Throws IllegalArgumentException here, whereas the game throws netty's
            // EncoderException.
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public class_2540 method_10814(String string) {
        return method_10788(string, DEFAULT_MAX_STRING);
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3) {
            // Read failures throw IllegalStateException here, whereas the game throws netty's
            // DecoderException.
            throw new IllegalStateException("The received encoded string is longer than allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) throw new IllegalStateException("The received encoded string has a negative length");
        if (length > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        }
        String string = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (string.length() > maxLength) {
            throw new IllegalStateException("The received string is longer than allowed (" + string.length() + " > " + maxLength + ")");
        }
        return string;
    }

    public String method_19772() {
        return method_10800(DEFAULT_MAX_STRING);
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public class_2960 method_10810() {
        return class_2960.parse(method_19772());
    }

    public class_2540 method_10807(class_2338 pos) {
        buf.writeLong(pos.method_10063());
        return this;
    }

    public class_2338 method_10811() {
        return class_2338.fromLong(buf.readLong());
    }
}
