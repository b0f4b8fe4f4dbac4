package com.velvazo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * A fresh stand-in game for one test: the game, the mod and the stand-ins are loaded anew in their own class
 * loader, so no static state carries over from another test, and the game dir (with config/) is the test's own.
 */
public final class Game {
    /**
     * Each Game has its own loader, so two Games in one test, as when a config is saved and read
     * back, still get separate copies of the game's classes and their static state.
     */
    private final ClassLoader loader = new FreshLoader(Game.class.getClassLoader());
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Object game;

    public Game(Path gameDir) {
        try {
            game = loader.loadClass("net.minecraft.StandInGame").getConstructor(Path.class, PrintStream.class)
                    .newInstance(gameDir, new PrintStream(out, true, StandardCharsets.UTF_8));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Everything printed so far, from loading on. */
    public String output() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Runs command lines and returns what they printed. */
    public String run(String... lines) {
        // Works by offsets: if 120 characters were printed before, the result is
        // output().substring(120), so each call sees only its own lines while output() keeps the
        // whole log.
        int from = output().length();
        for (String line : lines) call(game, "command", line);
        return output().substring(from);
    }

    /** What the open screen draws, as the screen command prints it. */
    public String screen() {
        return run("screen");
    }

    /** The game's client (MinecraftClient) or server. */
    public Object get(String field) {
        try {
            return game.getClass().getField(field).get(game);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Class<?> type(String name) {
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new instance of a class of this game's, by the constructor taking that many arguments. */
    public Object create(String className, Object... args) {
        try {
            for (var c : type(className).getConstructors()) {
                // Picks by parameter count only and never compares argument types. A type mismatch
                // therefore fails inside newInstance, and with two constructors of the same count,
                // the one used depends on the order getConstructors reports.
                if (c.getParameterCount() == args.length) return c.newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No constructor of " + className + " takes " + args.length);
    }

    /** Calls a public static method of a class of this game's. */
    public Object callStatic(String className, String method, Object... args) {
        return invoke(type(className), null, method, args);
    }

    /** Calls a public method on an object of this game's. */
    public static Object call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    /**
     * Chooses the first public method, inherited ones included, with that name and argument count;
     * target is null for a static method.
     */
    private static Object invoke(Class<?> type, Object target, String name, Object... args) {
        try {
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(target, args);
            }
        } catch (ReflectiveOperationException e) {
            // An exception thrown by the called method arrives wrapped, so its cause is taken out
            // and reported instead.
            throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
        }
        throw new IllegalArgumentException("No method " + name + Arrays.toString(args) + " on " + type);
    }

    /** Defines the game's, the stand-ins' and the mod's classes itself; everything else comes from the parent. */
    private static final class FreshLoader extends ClassLoader {
        FreshLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("net.minecraft.") && !name.startsWith("net.fabricmc.") && !name.startsWith("com.velvazo.")
                    || name.endsWith("Test") || name.equals(Game.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // The lock and the check for an already loaded class make a repeat request return the
            // same class instead of defining the name twice.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) return loaded;
                // The bytes come from the parent's class path, so the code is the same but the
                // classes and their static fields are new. A missing file becomes a
                // ClassNotFoundException, with no fallback to the parent.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    byte[] bytes = in.readAllBytes();
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }
}
