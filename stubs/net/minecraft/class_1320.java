package net.minecraft;

/** Stand-in for Minecraft's EntityAttribute (class_1320): an attribute with its default value. */
public record class_1320(double defaultValue) {
}
