/*
 * Defines the wire formats for a client-server exchange about nearby containers: a capability
 * handshake, scans, item transfers, transfer previews and sorting. Each message is a record that
 * carries its own CODEC and returns its type constant from method_56479. registerPayloads ties
 * every type constant to its codec, with request records registered for client-to-server play
 * traffic and response records for server-to-client. Every codec writes fields in one fixed order
 * and reads them back in that same order, so adding or reordering a field means editing both
 * lambdas together. Optional values travel behind a boolean presence flag, and decoded collections
 * size their initial storage with capacity.
 */
package com.velvazo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Holder class only: the private constructor blocks instances, and everything inside is a static
 * constant, a static helper or a nested record.
 */
public final class ContainerSearchPayloads {

    // ---- IDs

    public static final class_8710.class_9154<RequestCapsPayload> REQUEST_CAPS = type("request_caps");
    /**
     * The constant each record returns from method_56479 is the same one registerPayloads pairs
     * with that record's CODEC, so adding or renaming a message means touching the constant, the
     * record and the registration together.
     */
    public static final class_8710.class_9154<CapsPayload> CAPS = type("caps");
    public static final class_8710.class_9154<ScanRequestPayload> SCAN_REQUEST = type("scan_request");
    public static final class_8710.class_9154<ScanResponsePayload> SCAN_RESPONSE = type("scan_response");
    public static final class_8710.class_9154<TransferRequestPayload> TRANSFER_REQUEST = type("transfer_request");
    public static final class_8710.class_9154<TransferResponsePayload> TRANSFER_RESPONSE = type("transfer_response");
    public static final class_8710.class_9154<TransferPreviewRequestPayload> TRANSFER_PREVIEW_REQUEST = type("transfer_preview_request");
    public static final class_8710.class_9154<TransferPreviewResponsePayload> TRANSFER_PREVIEW_RESPONSE = type("transfer_preview_response");
    public static final class_8710.class_9154<SortRequestPayload> SORT_REQUEST = type("sort_request");
    public static final class_8710.class_9154<SortResponsePayload> SORT_RESPONSE = type("sort_response");

    private ContainerSearchPayloads() {}

    /**
     * Registers five request/response pairs: each request type goes to playC2S and each response
     * type to playS2C, which fixes the request records to client-to-server traffic and the
     * responses to server-to-client.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.playC2S().register(REQUEST_CAPS, RequestCapsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CAPS, CapsPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(SCAN_REQUEST, ScanRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SCAN_RESPONSE, ScanResponsePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(TRANSFER_REQUEST, TransferRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TRANSFER_RESPONSE, TransferResponsePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(TRANSFER_PREVIEW_REQUEST, TransferPreviewRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TRANSFER_PREVIEW_RESPONSE, TransferPreviewResponsePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(SORT_REQUEST, SortRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SORT_RESPONSE, SortResponsePayload.CODEC);
    }

    /**
     * Keys each payload type by the fixed string container_indexer together with the given path,
     * and every path used above is distinct. The generic T is inferred from the field being
     * assigned, so the call sites need no cast.
     */
    private static <T extends class_8710> class_8710.class_9154<T> type(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655("container_indexer", path));
    }

    /** Initial capacity for a decoded collection, bounded by the bytes left in the buffer. */
    private static int capacity(int count, class_9129 buf) {
        // Clamps to the range 0 to readableBytes: a declared count of 1000000 with 40 bytes left
        // gives 40, and a negative count gives 0. Only the preallocation is bounded; the decode
        // loops still run count times, and a negative count makes them run zero times.
        return Math.max(0, Math.min(count, buf.readableBytes()));
    }

    // --- Capability handshake

    public record RequestCapsPayload() implements class_8710 {
        /**
         * The handshake request has no fields, so its codec is built around one shared instance.
         */
        public static final class_9139<class_9129, RequestCapsPayload> CODEC =
                class_9139.method_56431(new RequestCapsPayload());

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return REQUEST_CAPS; }
    }

    public record CapsPayload(int maxRange) implements class_8710 {
        /**
         * The only field, maxRange, is written and read with one matching pair of calls, so the
         * reply is a single number.
         */
        public static final class_9139<class_9129, CapsPayload> CODEC = class_9139.method_56437(
                (buf, payload) -> buf.method_10804(payload.maxRange),
                buf -> new CapsPayload(buf.method_10816())
        );

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return CAPS; }
    }

    // --- Scan

    public record ScanRequestPayload(
            long scanId,
            int range,
            int containerLimit,
            int delayMs,
            String query,
            List<class_2960> includedTypes
    ) implements class_8710 {
        /**
         * Layout: scanId, range, containerLimit, delayMs, query, then a count followed by that
         * many type ids. Writer and reader pass the same 64 for the query, so both sides apply the
         * same bound; an empty includedTypes list is sent as a count of 0 and decodes back to an
         * empty list.
         */
        public static final class_9139<class_9129, ScanRequestPayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_52974(payload.scanId);
                    buf.method_10804(payload.range);
                    buf.method_10804(payload.containerLimit);
                    buf.method_10804(payload.delayMs);
                    buf.method_10788(payload.query, 64);
                    buf.method_10804(payload.includedTypes.size());
                    // Ids are written back to back with no separator; the reader relies on the
                    // size written just before them to know how many to read.
                    for (class_2960 id : payload.includedTypes) buf.method_10812(id);
                },
                buf -> {
                    // Reads follow the write order exactly; the local named limit becomes the
                    // record's containerLimit.
                    long scanId = buf.readLong();
                    int range = buf.method_10816();
                    int limit = buf.method_10816();
                    int delayMs = buf.method_10816();
                    String query = buf.method_10800(64);
                    int count = buf.method_10816();
                    List<class_2960> ids = new ArrayList<>(capacity(count, buf));
                    for (int i = 0; i < count; i++) ids.add(buf.method_10810());
                    return new ScanRequestPayload(scanId, range, limit, delayMs, query, ids);
                }
        );

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return SCAN_REQUEST; }
    }

    /**
     * Carries one batch of scan results tagged with scanId and range; done, scanned and total are
     * passed through unchanged, so their meaning is set by the code that builds the record.
     */
    public record ScanResponsePayload(
            long scanId,
            int range,
            boolean done,
            int scanned,
            int total,
            List<class_2960> foundTypes,
            List<ContainerData> containers
    ) implements class_8710 {
        /**
         * After the five header fields come a type count and its ids, then a container count and,
         * for each container, its position, a presence flag with an optional typeId, an item count
         * and that many id/count pairs. For example, one found type plus one container with no
         * typeId holding two items writes the header, 1, the id, 1, the position, false, 2, then
         * two id/count pairs.
         */
        public static final class_9139<class_9129, ScanResponsePayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_52974(payload.scanId);
                    buf.method_10804(payload.range);
                    buf.method_52964(payload.done);
                    buf.method_10804(payload.scanned);
                    buf.method_10804(payload.total);

                    buf.method_10804(payload.foundTypes.size());
                    for (class_2960 id : payload.foundTypes) buf.method_10812(id);

                    buf.method_10804(payload.containers.size());
                    for (ContainerData cd : payload.containers) {
                        buf.method_10807(cd.pos);
                        // A null typeId is sent as a lone false flag and the reader restores it as
                        // null, so ContainerData.typeId may be null on either side.
                        if (cd.typeId != null) {
                            buf.method_52964(true);
                            buf.method_10812(cd.typeId);
                        } else {
                            buf.method_52964(false);
                        }
                        buf.method_10804(cd.items.size());
                        // Entries go out in the map's own iteration order; the reader puts them
                        // back into a HashMap, so their order carries no meaning.
                        for (Map.Entry<class_2960, Integer> e : cd.items.entrySet()) {
                            buf.method_10812(e.getKey());
                            buf.method_10804(e.getValue());
                        }
                    }
                },
                buf -> {
                    long scanId = buf.readLong();
                    int range = buf.method_10816();
                    boolean done = buf.readBoolean();
                    int scanned = buf.method_10816();
                    int total = buf.method_10816();

                    int typesCount = buf.method_10816();
                    List<class_2960> foundTypes = new ArrayList<>(capacity(typesCount, buf));
                    for (int i=0; i<typesCount; i++) foundTypes.add(buf.method_10810());

                    int contCount = buf.method_10816();
                    List<ContainerData> containers = new ArrayList<>(capacity(contCount, buf));
                    for (int j=0; j<contCount; j++) {
                        class_2338 pos = buf.method_10811();
                        // Stays null unless the presence flag read next is true, mirroring the
                        // writer's branch.
                        class_2960 typeId = null;
                        if (buf.readBoolean()) {
                            typeId = buf.method_10810();
                        }
                        int itemCount = buf.method_10816();
                        Map<class_2960, Integer> items = new HashMap<>(capacity(itemCount, buf));
                        for (int k=0; k<itemCount; k++) {
                            class_2960 itemId = buf.method_10810();
                            int cnt = buf.method_10816();
                            // put replaces an existing key, so if the same item id appears twice
                            // in the stream only the later count survives.
                            items.put(itemId, cnt);
                        }
                        containers.add(new ContainerData(pos, typeId, items));
                    }

                    return new ScanResponsePayload(scanId, range, done, scanned, total, foundTypes, containers);
                }
        );

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return SCAN_RESPONSE; }
    }

    /**
     * Value type nested inside ScanResponsePayload: a block position, an optional typeId and a map
     * from item id to count.
     */
    public record ContainerData(class_2338 pos, class_2960 typeId, Map<class_2960, Integer> items) { }

    // --- Transfer

    public record TransferRequestPayload(class_2338 pos, class_2960 itemId, int amount, boolean preferEnchanted) implements class_8710 {
        /**
         * The decoder builds the record in a single constructor call, and Java evaluates arguments
         * left to right, so its four reads run in the same order as the four writes here.
         * Reordering the constructor parameters without changing the writer would misread the
         * stream.
         */
        public static final class_9139<class_9129, TransferRequestPayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_10807(payload.pos);
                    buf.method_10812(payload.itemId);
                    buf.method_10804(payload.amount);
                    buf.method_52964(payload.preferEnchanted);
                },
                buf -> new TransferRequestPayload(buf.method_10811(), buf.method_10810(), buf.method_10816(), buf.readBoolean())
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TRANSFER_REQUEST; }
    }

    public record TransferResponsePayload(class_2338 pos, class_2960 itemId, int transferred, String error) implements class_8710 {
        /**
         * error is optional and sent behind a presence flag, while transferred is always written,
         * so a response carries a count whether or not an error string follows.
         */
        public static final class_9139<class_9129, TransferResponsePayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_10807(payload.pos);
                    buf.method_10812(payload.itemId);
                    buf.method_10804(payload.transferred);
                    if (payload.error != null) {
                        buf.method_52964(true);
                        buf.method_10814(payload.error);
                    } else {
                        buf.method_52964(false);
                    }
                },
                buf -> {
                    class_2338 p = buf.method_10811();
                    class_2960 id = buf.method_10810();
                    int t = buf.method_10816();
                    // The flag is read first, and the ternary reads a string only when that flag
                    // is true.
                    String msg = buf.readBoolean() ? buf.method_19772() : null;
                    return new TransferResponsePayload(p, id, t, msg);
                }
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TRANSFER_RESPONSE; }
    }

    /** Preview request/response. */
    public record TransferPreviewRequestPayload(class_2338 pos, class_2960 itemId) implements class_8710 {
        /**
         * The decoder's two constructor reads are evaluated left to right, matching the
         * pos-then-itemId write order.
         */
        public static final class_9139<class_9129, TransferPreviewRequestPayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_10807(payload.pos);
                    buf.method_10812(payload.itemId);
                },
                buf -> new TransferPreviewRequestPayload(buf.method_10811(), buf.method_10810())
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TRANSFER_PREVIEW_REQUEST; }
    }

    public record TransferPreviewResponsePayload(class_2338 pos, class_2960 itemId, class_1799 exampleStack) implements class_8710 {
        /**
         * The example stack goes through the stack type's own codec field instead of hand-written
         * calls, so its encoding is whatever that codec defines; pos and itemId are written first
         * and must be read first.
         */
        public static final class_9139<class_9129, TransferPreviewResponsePayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_10807(payload.pos);
                    buf.method_10812(payload.itemId);
                    class_1799.field_48349.encode(buf, payload.exampleStack);
                },
                buf -> new TransferPreviewResponsePayload(buf.method_10811(), buf.method_10810(), class_1799.field_48349.decode(buf))
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TRANSFER_PREVIEW_RESPONSE; }
    }

    // --- Sort

    public record SortRequestPayload(class_2338 pos) implements class_8710 {
        /**
         * The sort request carries only the target position.
         */
        public static final class_9139<class_9129, SortRequestPayload> CODEC = class_9139.method_56437(
                (buf, payload) -> buf.method_10807(payload.pos),
                buf -> new SortRequestPayload(buf.method_10811())
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return SORT_REQUEST; }
    }

    public record SortResponsePayload(class_2338 pos, boolean ok, String error) implements class_8710 {
        /**
         * ok and the error flag are two separate booleans: ok is always sent, and the second one
         * only signals whether an error string follows. For example, ok true with a null error
         * writes the position, true, false.
         */
        public static final class_9139<class_9129, SortResponsePayload> CODEC = class_9139.method_56437(
                (buf, payload) -> {
                    buf.method_10807(payload.pos);
                    buf.method_52964(payload.ok);
                    if (payload.error != null) { buf.method_52964(true); buf.method_10814(payload.error); }
                    else { buf.method_52964(false); }
                },
                buf -> {
                    class_2338 p = buf.method_10811();
                    boolean ok = buf.readBoolean();
                    // As with transfer responses, the string is read only when its flag is true,
                    // so a missing error decodes as null.
                    String msg = buf.readBoolean() ? buf.method_19772() : null;
                    return new SortResponsePayload(p, ok, msg);
                }
        );
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return SORT_RESPONSE; }
    }
}
