package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader's FabricLoader: only the config directory, config/ under the game directory. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path gameDir = Path.of("");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Set by the stand-in game when it starts. */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    /**
     * Only resolves the path and never creates the directory, unlike Fabric Loader, which creates
     * config/ when it is missing.
     */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
