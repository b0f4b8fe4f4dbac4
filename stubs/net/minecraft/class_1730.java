package net.minecraft;

/** Stand-in for Minecraft's EnderChestInventory (class_1730): the player's own 27 ender chest slots. */
public class class_1730 extends StandInInventory {
    public class_1730() {
        super(27);
    }
}
