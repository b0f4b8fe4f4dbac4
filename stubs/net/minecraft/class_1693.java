package net.minecraft;

/** Stand-in for Minecraft's StorageMinecartEntity (class_1693): a chest or hopper minecart with its slots. */
public class class_1693 extends class_1297 implements class_1263 {
    public final StandInInventory inventory;

    public class_1693(class_1299 type, class_1937 world) {
        super(type, world, 0.98, 0.7, 0.595);
        inventory = new StandInInventory(type.size());
    }

    @Override
    public int method_5439() {
        return inventory.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return inventory.method_5438(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        inventory.method_5447(slot, stack);
    }
}
