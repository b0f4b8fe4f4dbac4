package net.minecraft;

/** Stand-in for Minecraft's BlockState (class_2680): a block with its chest type and the way to its other half. */
public record class_2680(class_2248 block, class_2745 chestType, class_2350 facing) {
    public class_2248 method_26204() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // Only the chest type property is answered; any other property throws, even one the game's
        // state would have.
        if (property != class_2281.field_10770 || !(block instanceof class_2281)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " of this block");
        }
        return (T) chestType;
    }
}
