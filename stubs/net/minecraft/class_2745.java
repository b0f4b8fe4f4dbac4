package net.minecraft;

/** Stand-in for Minecraft's ChestType (class_2745): a single chest, or the left or right half of a double one. */
public enum class_2745 {
    field_12569,
    LEFT,
    RIGHT
}
