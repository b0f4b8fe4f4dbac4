package net.minecraft;

/** Stand-in for Minecraft's StorageMinecartEntity (class_1693): a chest or hopper minecart with its slots. */
public class class_1693 extends class_1297 implements StandInInventoryHolder {
    private final StandInInventory inventory;

    public class_1693(class_1299 type, class_1937 world) {
        super(type, world, 0.98, 0.7, 0.595);
        inventory = new StandInInventory(type.size());
    }

    @Override
    public StandInInventory inventory() {
        return inventory;
    }
}
