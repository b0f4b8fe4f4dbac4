package net.minecraft;

/** Stand-in for Minecraft's ParticleEffect (class_2394). */
public record class_2394(String name) {
}
