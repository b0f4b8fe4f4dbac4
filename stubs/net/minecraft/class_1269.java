package net.minecraft;

/** Stand-in for Minecraft's ActionResult (class_1269): whether an interaction was accepted. */
public final class class_1269 {
    public static final class_1269 SUCCESS = new class_1269(true);
    public static final class_1269 PASS = new class_1269(false);

    private final boolean accepted;

    private class_1269(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean method_23665() {
        return accepted;
    }
}
