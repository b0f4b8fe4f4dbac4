package net.minecraft;

/** Stand-in for Minecraft's ChestBlock (class_2281): chests, single or one half of a double chest. */
public class class_2281 extends class_2248 {
    public static final class_2769<class_2745> field_10770 = new class_2769<>("type");

    public class_2281(class_2591 blockEntityType) {
        super(blockEntityType);
    }

    /** The direction from this half to the other half of its double chest. */
    public static class_2350 method_9758(class_2680 state) {
        // The stored direction is returned as is, whereas the game rotates the chest's facing one
        // way or the other by its chest type.
        return state.facing();
    }
}
