package net.minecraft;

/** Stand-in for Minecraft's TagKey (class_6862): a named tag. */
public record class_6862<T>(class_2960 id) {
}
