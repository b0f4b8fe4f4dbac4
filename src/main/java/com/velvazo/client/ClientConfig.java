/*
 * Keeps per-label boolean toggles in a JSON file in the Fabric config directory, or the working
 * directory if that lookup fails. load merges boolean entries found under typeEnabled into a
 * static map. save writes the whole map back through a temporary file. All I/O and parse errors
 * are swallowed, leaving the map or the file as they were.
 */
package com.velvazo.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "container_indexer-client.json";

    /**
     * A label missing from this map has never been set, as distinct from one set to false.
     */
    private static final Map<String, Boolean> typeEnabled = new HashMap<>();

    private ClientConfig() {
    }

    private static Path configPath() {
        Path dir;
        try {
            dir = FabricLoader.getInstance().getConfigDir();
        } catch (Throwable t) {
            dir = Path.of(".");
        }
        return dir.resolve(FILE_NAME);
    }

    public static void load() {
        var path = configPath();
        // A missing file leaves the map untouched. Loading merges without clearing, so existing
        // entries survive unless the file overrides them.
        if (!Files.exists(path)) return;
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            if (obj == null) return;
            JsonObject te = obj.has("typeEnabled") && obj.get("typeEnabled").isJsonObject()
                    ? obj.getAsJsonObject("typeEnabled")
                    : null;
            if (te != null) {
                for (Map.Entry<String, JsonElement> e : te.entrySet()) {
                    if (e.getKey() == null) continue;
                    JsonElement v = e.getValue();
                    // Values that are not JSON booleans are skipped, e.g. the string "true" or the
                    // number 1.
                    if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) continue;
                    typeEnabled.put(e.getKey(), v.getAsBoolean());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void save() {
        var path = configPath();
        try {
            Path dir = path.getParent();
            // A failure to create the directory is ignored; the later write then fails silently
            // too.
            if (dir != null) Files.createDirectories(dir);
        } catch (Throwable ignored) {
        }
        try {
            JsonObject root = new JsonObject();
            JsonObject te = new JsonObject();
            for (Map.Entry<String, Boolean> e : typeEnabled.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                te.addProperty(e.getKey(), e.getValue());
            }
            root.add("typeEnabled", te);
            String json = GSON.toJson(root);
            // Write to a temporary file first, then replace the config file
            Path tmp = path.resolveSibling(path.getFileName().toString() + ".tmp");
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            try {
                // Tries an atomic replace first and falls back to a plain replace where the
                // filesystem refuses an atomic move.
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Throwable ignored) {
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null for a null or unknown label, so callers can choose their own default.
     */
    public static Boolean getTypeEnabled(String label) {
        if (label == null) return null;
        return typeEnabled.get(label);
    }

    public static void setTypeEnabled(String label, boolean enabled) {
        if (label == null) return;
        typeEnabled.put(label, enabled);
    }
}
