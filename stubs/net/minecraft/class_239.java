package net.minecraft;

/** Stand-in for Minecraft's HitResult (class_239): what a trace hit. */
public abstract class class_239 {
    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type (class_240). */
    public enum class_240 {
        field_1333,
        field_1332,
        ENTITY
    }
}
