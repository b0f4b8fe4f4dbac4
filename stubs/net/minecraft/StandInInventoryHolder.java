package net.minecraft;

/** Part of the stand-in game: a container block entity or cart whose slots are an inventory it holds. */
public interface StandInInventoryHolder extends class_1263 {
    StandInInventory inventory();

    @Override
    default int method_5439() {
        return inventory().method_5439();
    }

    @Override
    default class_1799 method_5438(int slot) {
        return inventory().method_5438(slot);
    }

    @Override
    default void method_5447(int slot, class_1799 stack) {
        inventory().method_5447(slot, stack);
    }
}
