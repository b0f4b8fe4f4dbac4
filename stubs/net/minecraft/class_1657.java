package net.minecraft;

/**
 * Stand-in for Minecraft's PlayerEntity (class_1657): inventory, ender inventory, reach, chat, dropping items
 * and the open menu.
 */
public class class_1657 extends class_1297 {
    private final class_1661 inventory;
    private final class_1730 enderInventory;
    private double reach = class_5134.field_47758.comp_349().defaultValue();
    public final class_1703 field_7498;
    public class_1703 field_7512;

    public class_1657(class_1937 world, class_1661 inventory, class_1730 enderInventory) {
        super(class_1299.PLAYER, world, 0.6, 1.8, 1.62);
        this.inventory = inventory;
        this.enderInventory = enderInventory;
        this.field_7498 = new class_1703(0, java.util.List.of(), inventory);
        this.field_7512 = field_7498;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1730 method_7274() {
        return enderInventory;
    }

    public void setReach(double reach) {
        this.reach = reach;
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return attribute == class_5134.field_47758 ? reach : attribute.comp_349().defaultValue();
    }

    /** Whether the eye is close enough to use something in this box: within reach plus one block. */
    public boolean canReach(class_238 box) {
        return box.squaredDistanceTo(method_33571()) < (reach + 1) * (reach + 1);
    }

    /**
     * Empty here, unlike Minecraft, where swingHand starts the arm swing.
     */
    public void method_6104(class_1268 hand) {
    }

    /**
     * Prints and ignores overlay; Minecraft shows the message in chat or above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        StandInGame.print("[chat] " + message.getString());
    }

    /**
     * Only prints and ignores retainOwnership; Minecraft spawns an item entity.
     */
    public void method_7328(class_1799 stack, boolean retainOwnership) {
        StandInGame.print("[drop] " + stack + " at " + getPos());
    }

    /** Closes the open menu, if any, and goes back to the player's own inventory menu. */
    public void method_7346() {
        if (field_7512 != field_7498) {
            field_7512.onClosed(this);
            field_7512 = field_7498;
        }
    }
}
