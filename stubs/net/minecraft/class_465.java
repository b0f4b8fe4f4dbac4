package net.minecraft;

/** Stand-in for Minecraft's HandledScreen (class_465): a container's screen; the stand-in game never shows one. */
public abstract class class_465 extends class_437 {
    protected class_465(class_2561 title) {
        super(title);
    }
}
