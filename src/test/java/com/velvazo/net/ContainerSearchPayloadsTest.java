/*
 * Checks the stream codecs in ContainerSearchPayloads by writing each payload into a class_9129
 * over an unpooled Netty buffer and decoding it back. roundTrip also requires the decode to
 * consume every byte, so a field written but not read fails. Other tests write bytes by hand in
 * the layout they expect the codecs to read. This checks the 64-character query cap on both sides,
 * and that an inflated list count ends in a read past the data, not in a huge allocation up front.
 */
package com.velvazo.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class ContainerSearchPayloadsTest {
    private static final class_2960 DIAMOND = class_2960.method_60655("minecraft", "diamond");
    private static final class_2960 CHEST = class_2960.method_60655("minecraft", "chest");
    private static final class_2960 BARREL = class_2960.method_60655("minecraft", "barrel");
    /**
     * A position with negative coordinates, reused as the pos of every payload that carries one.
     */
    private static final class_2338 POS = new class_2338(-5, -60, 7);

    static <T> T roundTrip(class_9139<class_9129, T> codec, T payload) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        // Leftover bytes mean the decoder read less than the encoder wrote.
        assertEquals(0, buf.readableBytes(), "every written byte is read back");
        return decoded;
    }

    static <T> void assertKept(class_9139<class_9129, T> codec, T payload) {
        // The decoded payload must equal the original as a whole.
        assertEquals(payload, roundTrip(codec, payload));
    }

    @Test
    void scanResponseKeepsEveryFieldAndANullContainerType() {
        // Two containers, the second with a null type id that the codec has to carry as absent and
        // restore as null.
        var payload = new ContainerSearchPayloads.ScanResponsePayload(7L, 5, true, 2, 3, List.of(CHEST), List.of(
                new ContainerSearchPayloads.ContainerData(new class_2338(2, 64, -3), CHEST, Map.of(DIAMOND, 70)),
                new ContainerSearchPayloads.ContainerData(new class_2338(-1, 70, 0), null, Map.of(DIAMOND, 1, CHEST, 2))));

        var decoded = roundTrip(ContainerSearchPayloads.ScanResponsePayload.CODEC, payload);

        assertEquals(payload, decoded);
        // Checked directly, since the null must come back as null.
        assertNull(decoded.containers().get(1).typeId());
    }

    @Test
    void everyOtherPayloadKeepsEveryField() {
        assertKept(ContainerSearchPayloads.RequestCapsPayload.CODEC, new ContainerSearchPayloads.RequestCapsPayload());
        assertKept(ContainerSearchPayloads.CapsPayload.CODEC, new ContainerSearchPayloads.CapsPayload(300));
        assertKept(ContainerSearchPayloads.ScanRequestPayload.CODEC,
                new ContainerSearchPayloads.ScanRequestPayload(-9L, 6, 150, 250, "iron ingot", List.of(CHEST, BARREL)));
        assertKept(ContainerSearchPayloads.TransferRequestPayload.CODEC,
                new ContainerSearchPayloads.TransferRequestPayload(POS, DIAMOND, 200, true));
        assertKept(ContainerSearchPayloads.TransferResponsePayload.CODEC,
                new ContainerSearchPayloads.TransferResponsePayload(POS, DIAMOND, 130, null));
        assertKept(ContainerSearchPayloads.TransferResponsePayload.CODEC,
                new ContainerSearchPayloads.TransferResponsePayload(POS, DIAMOND, 0, "Too far away."));
        assertKept(ContainerSearchPayloads.TransferPreviewRequestPayload.CODEC,
                new ContainerSearchPayloads.TransferPreviewRequestPayload(POS, DIAMOND));
        assertKept(ContainerSearchPayloads.SortRequestPayload.CODEC, new ContainerSearchPayloads.SortRequestPayload(POS));
        assertKept(ContainerSearchPayloads.SortResponsePayload.CODEC, new ContainerSearchPayloads.SortResponsePayload(POS, true, null));
        assertKept(ContainerSearchPayloads.SortResponsePayload.CODEC,
                new ContainerSearchPayloads.SortResponsePayload(POS, false, "That container no longer exists."));

        class_2960 swordId = class_2960.method_60655("minecraft", "diamond_sword");
        // The preview carries a stack, so it is compared field by field, with the stack compared
        // through toString, instead of through assertKept.
        class_1799 sword = new class_1799(class_1802.REGISTRY.get(swordId));
        // Damage and a level 3 enchantment give the stack data beyond its item, which the stack
        // codec must carry across.
        sword.method_7974(30);
        sword.method_57379(class_9334.field_49633, new class_9304().with(
                class_1887.REGISTRY.method_10223(class_2960.method_60655("minecraft", "sharpness")).orElseThrow(), 3));
        var preview = roundTrip(ContainerSearchPayloads.TransferPreviewResponsePayload.CODEC,
                new ContainerSearchPayloads.TransferPreviewResponsePayload(POS, swordId, sword));
        assertEquals(POS, preview.pos());
        assertEquals(swordId, preview.itemId());
        assertEquals(sword.toString(), preview.exampleStack().toString());
    }

    /**
     * Writes a scan request's leading fields by hand, using the same 1, 5, 10, 0 as the round-trip
     * case, then the query. The caller appends the type list.
     */
    private static class_9129 scanRequestUpToQuery(String query) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        buf.method_52974(1L);
        buf.method_10804(5);
        buf.method_10804(10);
        buf.method_10804(0);
        buf.method_10814(query);
        return buf;
    }

    @Test
    void theQueryIsCappedAt64CharactersWhenWrittenAndWhenRead() {
        var codec = ContainerSearchPayloads.ScanRequestPayload.CODEC;
        String longest = "d".repeat(64);
        // Exactly 64 characters survives the round trip.
        assertEquals(longest, roundTrip(codec, new ContainerSearchPayloads.ScanRequestPayload(1L, 5, 10, 0, longest, List.of())).query());

        // A 65-character query already fails when encoding.
        assertThrows(RuntimeException.class, () -> codec.encode(new class_9129(Unpooled.buffer()),
                new ContainerSearchPayloads.ScanRequestPayload(1L, 5, 10, 0, longest + "d", List.of())));

        class_9129 tooLong = scanRequestUpToQuery(longest + "d");
        // The 65-character query is written past the encoder's cap and followed by a 0 list count,
        // so only the decoder's own cap can reject it.
        tooLong.method_10804(0);
        assertThrows(RuntimeException.class, () -> codec.decode(tooLong));
    }

    private static <T> void assertFailsOnReading(class_9139<class_9129, T> codec, class_9129 buf) {
        try {
            // fail is reached only if decode returns at all, and the expected outcome is an
            // exception from the read.
            fail("decoded " + codec.decode(buf));
        } catch (IndexOutOfBoundsException expected) {
            // the read past the data fails
        } catch (OutOfMemoryError e) {
            fail("room for the count was allocated before reading: " + e);
        }
    }

    /**
     * A scan response's fields up to its lists, in the order the constructor takes them: a long,
     * an int, the done flag and two ints.
     */
    private static class_9129 scanResponseHeader() {
        class_9129 buf = new class_9129(Unpooled.buffer());
        buf.method_52974(1L);
        buf.method_10804(5);
        buf.method_52964(false);
        buf.method_10804(0);
        buf.method_10804(1);
        return buf;
    }

    @Test
    void aCountLargerThanTheDataFailsOnReadingNotOnAllocating() {
        // A count of Integer.MAX_VALUE with only one entry after it, so reading must run out of
        // data long before the count is reached.
        int huge = Integer.MAX_VALUE;
        class_9129 request = scanRequestUpToQuery("diamond");
        request.method_10804(huge);
        request.method_10812(CHEST);
        assertFailsOnReading(ContainerSearchPayloads.ScanRequestPayload.CODEC, request);

        class_9129 types = scanResponseHeader();
        // Here the count of the type list is the inflated one.
        types.method_10804(huge);
        types.method_10812(CHEST);
        assertFailsOnReading(ContainerSearchPayloads.ScanResponsePayload.CODEC, types);

        class_9129 containers = scanResponseHeader();
        // An empty type list, then a container list claiming huge entries with a single container:
        // its position, false for no type id, and an empty item map.
        containers.method_10804(0);
        containers.method_10804(huge);
        containers.method_10807(POS);
        containers.method_52964(false);
        containers.method_10804(0);
        assertFailsOnReading(ContainerSearchPayloads.ScanResponsePayload.CODEC, containers);
    }
}
