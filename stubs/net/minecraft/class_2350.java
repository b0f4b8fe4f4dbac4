package net.minecraft;

/** Stand-in for Minecraft's Direction (class_2350): the six block faces with their unit offsets. */
public enum class_2350 {
    field_11033(0, -1, 0),
    field_11036(0, 1, 0),
    field_11043(0, 0, -1),
    field_11035(0, 0, 1),
    field_11039(-1, 0, 0),
    field_11034(1, 0, 0);

    public final int offsetX;
    public final int offsetY;
    public final int offsetZ;

    class_2350(int offsetX, int offsetY, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};

    public String getName() {
        return NAMES[ordinal()];
    }

    public static class_2350 byName(String name) {
        for (class_2350 d : values()) {
            if (d.getName().equalsIgnoreCase(name)) return d;
        }
        // An unknown name throws here, and case is ignored, whereas the game's Direction.byName
        // returns null.
        throw new IllegalArgumentException("Unknown direction: " + name);
    }
}
