package com.velvazo.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class ContainerSearchPayloadsTest {
    private static final class_2960 DIAMOND = class_2960.method_60655("minecraft", "diamond");
    private static final class_2960 CHEST = class_2960.method_60655("minecraft", "chest");

    static <T> T roundTrip(class_9139<class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "every written byte is read back");
        return decoded;
    }

    @Test
    void scanResponseKeepsEveryFieldAndANullContainerType() {
        var payload = new ContainerSearchPayloads.ScanResponsePayload(7L, 5, true, 2, 3, List.of(CHEST), List.of(
                new ContainerSearchPayloads.ContainerData(new class_2338(2, 64, -3), CHEST, Map.of(DIAMOND, 70)),
                new ContainerSearchPayloads.ContainerData(new class_2338(-1, 70, 0), null, Map.of(DIAMOND, 1, CHEST, 2))));

        var decoded = roundTrip(ContainerSearchPayloads.ScanResponsePayload.CODEC, payload);

        assertEquals(payload, decoded);
        assertNull(decoded.containers().get(1).typeId());
    }
}
