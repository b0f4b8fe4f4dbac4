package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** Stand-in for Minecraft's integrated server: a task queue, a tick counter and one world with one player. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_3324 playerManager = new class_3324();
    public final class_3218 world = new class_3218(this);
    public class_3222 player;
    private int ticks;

    public void method_3735() {
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3780() {
        return ticks;
    }

    /** Runs the queued tasks, counts the tick and fires END_SERVER_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
