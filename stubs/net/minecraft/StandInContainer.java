package net.minecraft;

/** Part of the stand-in game: a container block entity (barrel, shulker box, hopper, and the base of chests). */
public class StandInContainer extends class_2586 implements StandInInventoryHolder {
    private final StandInInventory inventory;
    protected int viewers;

    public StandInContainer(class_2591 type, class_2338 pos) {
        super(type, pos);
        inventory = new StandInInventory(type.size());
    }

    @Override
    public StandInInventory inventory() {
        return inventory;
    }

    @Override
    public void method_5435(class_1657 player) {
        viewers++;
    }

    @Override
    public void method_5432(class_1657 player) {
        viewers = Math.max(0, viewers - 1);
    }
}
