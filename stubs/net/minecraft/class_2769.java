package net.minecraft;

/** Stand-in for Minecraft's Property (class_2769): a named block state property. */
public record class_2769<T extends Comparable<T>>(String name) {
}
