package net.minecraft;

/** Stand-in for Minecraft's ServerPlayerEntity (class_3222): the player as the integrated server sees it. */
public class class_3222 extends class_1657 {
    public class_3222(class_3218 world, class_1661 inventory, class_1730 enderInventory) {
        super(world, inventory, enderInventory);
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }
}
