package net.minecraft;

/** Stand-in for Minecraft's HitResult (class_239): where a trace ended and what it hit. */
public abstract class class_239 {
    private final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public class_243 getPos() {
        return pos;
    }

    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type (class_240). */
    public enum class_240 {
        field_1333,
        field_1332,
        ENTITY
    }
}
