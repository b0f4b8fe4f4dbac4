package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity (class_746): the player as the client sees it. */
public class class_746 extends class_1657 {
    public class_746(class_638 world, class_1661 inventory, class_1730 enderInventory) {
        super(world, inventory, enderInventory);
    }
}
