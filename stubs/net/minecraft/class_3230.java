package net.minecraft;

/** Stand-in for Minecraft's ChunkTicketType (class_3230). */
public record class_3230(String name) {
    public static final class_3230 field_55599 = new class_3230("scan");
}
