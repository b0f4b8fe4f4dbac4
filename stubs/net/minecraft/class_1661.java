package net.minecraft;

/** Stand-in for Minecraft's PlayerInventory (class_1661): the player's 36 slots, hotbar first. */
public class class_1661 extends StandInInventory {
    public class_1661() {
        // Only 36 slots here; Minecraft's PlayerInventory also holds armour and offhand slots.
        super(36);
    }

    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        insert(stack);
        return stack.method_7947() < before;
    }
}
