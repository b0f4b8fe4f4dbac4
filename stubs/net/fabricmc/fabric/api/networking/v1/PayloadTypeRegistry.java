package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Stand-in for Fabric API's PayloadTypeRegistry: each direction keeps its own payload codecs, and every payload
 * crossing sides is encoded with its codec and decoded on the other side.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("client-to-server");
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("server-to-client");

    private final String direction;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    /**
     * Returns nothing, while Fabric API's register returns the payload type it creates; a second
     * registration of the same id throws in both.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered " + direction);
        }
    }

    public boolean isRegistered(class_2960 id) {
        return codecs.containsKey(id);
    }

    /** The codec for an id in this direction; an id not registered here cannot cross. */
    @SuppressWarnings("unchecked")
    public class_9139<class_9129, class_8710> codec(class_2960 id) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) (Object) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered " + direction);
        return codec;
    }

    /** Encodes the payload with its codec and decodes it again, as it arrives on the other side. */
    public static class_8710 transmit(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_9139<class_9129, class_8710> codec = registry.codec(payload.method_56479().id());
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
