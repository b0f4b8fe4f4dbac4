package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.StandInGame;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's ClientPlayNetworking: client receivers, and sending to the integrated server. */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Always delivers to the integrated server's player, unlike Fabric API, which throws
     * IllegalStateException when the client is not in a game.
     */
    public static void send(class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.transmit(PayloadTypeRegistry.playC2S(), payload);
        StandInGame.print("[c2s] " + received.method_56479().id() + " " + received);
        class_310 client = class_310.method_1551();
        ServerPlayNetworking.receive(received, client.server, client.server.player);
    }

    /** Hands a payload that arrived from the server to the receiver registered for its id. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        class_310 client = class_310.method_1551();
        if (handler != null) handler.receive(payload, new Context(client, client.field_1724));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client, class_746 player) {
    }
}
