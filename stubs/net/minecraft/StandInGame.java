package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * The stand-in game: does the host's part for the mod. It loads the mod from its fabric.mod.json as Fabric
 * Loader would (Mixins are not applied), runs a singleplayer world (the integrated server and the client in one
 * process) and takes typed commands, one a line, printing what happens in the world.
 */
public final class StandInGame {
    private static PrintStream out = System.out;

    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client = new class_310();
    private int mouseX;
    private int mouseY;

    public static void print(String line) {
        out.println(line);
    }

    public StandInGame(Path gameDir, PrintStream output) throws ReflectiveOperationException {
        out = output;
        FabricLoader.setGameDir(gameDir);
        server.method_3735();
        class_1661 inventory = new class_1661();
        class_1730 enderInventory = new class_1730();
        server.player = new class_3222(server.world, inventory, enderInventory);
        server.method_3760().players.add(server.player);
        client.server = server;
        client.field_1687 = new class_638(server.world);
        client.field_1724 = new class_746(client.field_1687, inventory, enderInventory);
        client.field_1761 = new class_636(client.field_1687);
        teleport(0.5, 64, 0.5);
        loadMod();
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = new StandInGame(Path.of(""), System.out);
        print("Type commands, one a line (see README.md); end of input quits.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) game.command(line);
    }

    private void loadMod() throws ReflectiveOperationException {
        ClassLoader loader = StandInGame.class.getClassLoader();
        JsonObject mod;
        try (var in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        List<String> loaded = new ArrayList<>();
        for (String side : List.of("main", "client")) {
            if (!entrypoints.has(side)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(side)) {
                // Each entry must be a plain class name with a no-argument constructor; Fabric
                // Loader also accepts entry objects with an adapter and a value, and Class::member
                // references, which this does not handle.
                Object instance = Class.forName(entry.getAsString(), true, loader).getDeclaredConstructor().newInstance();
                if (side.equals("main")) ((ModInitializer) instance).onInitialize();
                else ((ClientModInitializer) instance).onInitializeClient();
                loaded.add(side + " " + entry.getAsString());
            }
        }
        print("Loaded " + mod.get("id").getAsString() + " " + mod.get("version").getAsString() + ": " + String.join(", ", loaded));
        print("Mixins " + mod.getAsJsonArray("mixins") + " are not applied: no Mixin transformer runs outside Fabric Loader.");
    }

    /** Runs one command line, echoing it; an error is printed and play goes on. */
    public void command(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        print("> " + trimmed);
        String[] a = trimmed.split("\\s+");
        try {
            run(a, trimmed);
        } catch (RuntimeException e) {
            print("Error: " + e);
        }
    }

    private void run(String[] a, String line) {
        switch (a[0]) {
            case "setblock" -> setBlock(a);
            case "summon" -> {
                class_1693 cart = new class_1693(require(class_1299.REGISTRY.get(class_2960.parse(a[1])), a[1]), server.world);
                cart.setPos(coordinate(a[2], true), coordinate(a[3], false), coordinate(a[4], true));
                server.world.spawnEntity(cart);
                print("Summoned " + a[1] + " as entity " + cart.method_5628());
            }
            case "give" -> give(a);
            case "contents" -> contents(a);
            case "tp" -> teleport(coordinate(a[1], true), coordinate(a[2], false), coordinate(a[3], true));
            case "reach" -> {
                server.player.setReach(Double.parseDouble(a[1]));
                client.field_1724.setReach(Double.parseDouble(a[1]));
            }
            case "key" -> client.onKey(Integer.parseInt(a[1]));
            case "type" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                if (client.field_1755 != null) text.codePoints().forEach(c -> client.field_1755.method_25400(new class_11905(c, 0)));
            }
            case "click" -> click(a);
            case "clickat" -> press(Integer.parseInt(a[1]), Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "drag" -> {
                int x = Integer.parseInt(a[1]);
                int y = Integer.parseInt(a[2]);
                if (client.field_1755 != null) client.field_1755.method_25403(new class_11909(x, y, 0), x - mouseX, y - mouseY);
                mouseX = x;
                mouseY = y;
            }
            case "release" -> release(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "scroll" -> {
                if (client.field_1755 != null) client.field_1755.method_25401(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screen" -> printScreen();
            case "send" -> send(a);
            default -> print("Unknown command: " + a[0]);
        }
    }

    private static <T> T require(T value, String name) {
        if (value == null) throw new IllegalArgumentException("Unknown id: " + name);
        return value;
    }

    /** A whole-number x or z stands for the middle of that block, as the game's own commands take it. */
    private static double coordinate(String text, boolean horizontal) {
        double v = Double.parseDouble(text);
        return horizontal && !text.contains(".") ? v + 0.5 : v;
    }

    private static class_2338 pos(String[] a, int from) {
        return new class_2338(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void teleport(double x, double y, double z) {
        server.player.setPos(x, y, z);
        client.field_1724.setPos(x, y, z);
    }

    private void setBlock(String[] a) {
        class_2248 block = require(class_2248.REGISTRY.get(class_2960.parse(a[4])), a[4]);
        class_2745 type = class_2745.field_12569;
        class_2350 facing = class_2350.field_11043;
        if (a.length > 5 && !a[5].equals("single")) {
            type = a[5].equals("left") ? class_2745.LEFT : class_2745.RIGHT;
            facing = class_2350.byName(a[6]);
        }
        server.world.setBlockState(pos(a, 1), new class_2680(block, type, facing));
    }

    private void give(String[] a) {
        int i = 1;
        StandInInventory target = target(a, i);
        i += a[i].equals("player") || a[i].equals("ender") ? 1 : a[i].equals("entity") ? 2 : 3;
        class_1792 item = require(class_7923.field_41178.get(class_2960.parse(a[i])), a[i]);
        class_1799 stack = new class_1799(item, Integer.parseInt(a[i + 1]));
        for (i += 2; i < a.length; i++) {
            switch (a[i]) {
                case "damage" -> stack.method_7974(Integer.parseInt(a[++i]));
                case "ench", "stored" -> {
                    class_9331<class_9304> type = a[i].equals("ench") ? class_9334.field_49633 : class_9334.field_49643;
                    class_9304 enchantments = stack.method_58694(type) == null ? new class_9304() : stack.method_58694(type);
                    String id = a[++i];
                    enchantments.with(class_1887.REGISTRY.method_10223(class_2960.parse(id)).orElseThrow(() -> new IllegalArgumentException("Unknown id: " + id)),
                            Integer.parseInt(a[++i]));
                    stack.method_57379(type, enchantments);
                }
                default -> throw new IllegalArgumentException("Unknown option: " + a[i]);
            }
        }
        String given = stack.toString();
        target.insert(stack);
        print("Gave " + given + (stack.method_7960() ? "" : " (" + stack.method_7947() + " did not fit)"));
    }

    private StandInInventory target(String[] a, int i) {
        switch (a[i]) {
            case "player":
                return client.field_1724.method_31548();
            case "ender":
                return client.field_1724.method_7274();
            case "entity":
                if (server.world.method_8469(Integer.parseInt(a[i + 1])) instanceof class_1693 cart) return cart.inventory();
                throw new IllegalArgumentException("No container minecart " + a[i + 1]);
            default:
                class_2586 blockEntity = server.world.method_8321(pos(a, i));
                if (blockEntity instanceof StandInContainer container) return container.inventory();
                if (blockEntity instanceof class_2611) return client.field_1724.method_7274();
                throw new IllegalArgumentException("No container at " + pos(a, i));
        }
    }

    private void contents(String[] a) {
        StandInInventory inventory = target(a, 1);
        print("Contents of " + String.join(" ", Arrays.copyOfRange(a, 1, a.length)) + ":");
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) print("  slot " + slot + ": " + stack);
        }
    }

    private void click(String[] a) {
        int n = 1;
        int end = a.length;
        if (a.length > 2 && a[a.length - 1].matches("\\d+")) {
            n = Integer.parseInt(a[a.length - 1]);
            end--;
        }
        String label = String.join(" ", Arrays.copyOfRange(a, 1, end));
        class_339 widget = findWidget(label, true, n);
        if (widget == null) widget = findWidget(label, false, n);
        if (widget == null) {
            print("No visible widget labelled " + label);
            return;
        }
        int x = widget.method_46426() + widget.method_25368() / 2;
        int y = widget.method_46427() + widget.method_25364() / 2;
        press(x, y, 0);
        release(x, y);
    }

    private class_339 findWidget(String label, boolean exact, int n) {
        if (client.field_1755 == null) return null;
        for (class_339 widget : client.field_1755.children()) {
            if (!widget.field_22764) continue;
            String message = widget.method_25369().getString();
            boolean match = exact ? message.equalsIgnoreCase(label) : message.toLowerCase().contains(label.toLowerCase());
            if (match && --n == 0) return widget;
        }
        return null;
    }

    private void press(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) client.field_1755.method_25402(new class_11909(x, y, button), false);
    }

    private void release(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (client.field_1755 != null) client.field_1755.method_25406(new class_11909(x, y, 0));
    }

    /** Runs game ticks, the server's then the client's, and then says what particles they showed. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
        }
        String particles = server.world.drainParticles();
        if (particles != null) print("[particles] " + particles);
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            print("Screen: none");
            return;
        }
        class_332 context = new class_332();
        screen.method_25394(context, mouseX, mouseY, 0);
        print("Screen: " + screen.getClass().getSimpleName());
        for (class_332.Drawn drawn : context.drawn()) print("  [" + drawn.x() + "," + drawn.y() + "] " + drawn.text());
    }

    /** Sends a client-to-server payload built by decoding typed values with the payload's own codec. */
    private void send(String[] a) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        for (int i = 2; i < a.length; i++) {
            String type = a[i].substring(0, a[i].indexOf(':'));
            String value = a[i].substring(a[i].indexOf(':') + 1);
            switch (type) {
                case "int" -> buf.method_10804(Integer.parseInt(value));
                case "long" -> buf.method_52974(Long.parseLong(value));
                case "bool" -> buf.method_52964(Boolean.parseBoolean(value));
                case "str" -> buf.method_10814(value);
                case "id" -> buf.method_10812(class_2960.parse(value));
                case "pos" -> buf.method_10807(pos(value.split(","), 0));
                default -> throw new IllegalArgumentException("Unknown value type: " + type);
            }
        }
        ClientPlayNetworking.send(PayloadTypeRegistry.playC2S().codec(class_2960.parse(a[1])).decode(buf));
    }
}
