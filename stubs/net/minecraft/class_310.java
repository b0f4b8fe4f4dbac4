package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's MinecraftClient (class_310): the singleplayer client, its screen and its tick. */
public class class_310 {
    /**
     * Fixed sizes, whereas the game takes them from the scaled window.
     */
    public static final int WIDTH = 960;
    public static final int HEIGHT = 540;

    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_636 field_1761;
    public final class_327 field_1772 = new class_327();
    /** The integrated server this client plays on. */
    public MinecraftServer server;
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public void execute(Runnable task) {
        // Always queued for the next tick, whereas the game runs the task at once on its own
        // thread when nothing is queued.
        tasks.add(task);
    }

    /** Runs the queued tasks, ticks the current screen and fires END_CLIENT_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** A key press goes to the open screen, or else to the key bindings with that code. */
    public void onKey(int code) {
        if (field_1755 != null) field_1755.method_25404(new class_11908(code, 0, 0));
        else class_304.press(code);
    }
}
