package net.minecraft;

/** Stand-in for Minecraft's Block (class_2248): the placeable blocks, each a full cube, some with a block entity. */
public class class_2248 {
    /**
     * Blocks are kept on this class here; the game registers them in Registries.BLOCK.
     */
    public static final class_2378<class_2248> REGISTRY = new class_2378<>();
    public static final class_2248 AIR = REGISTRY.register("air", new class_2248(null));
    public static final class_2248 STONE = REGISTRY.register("stone", new class_2248(null));
    public static final class_2248 CHEST = REGISTRY.register("chest", new class_2281(class_2591.CHEST));
    public static final class_2248 TRAPPED_CHEST = REGISTRY.register("trapped_chest", new class_2281(class_2591.TRAPPED_CHEST));
    public static final class_2248 BARREL = REGISTRY.register("barrel", new class_2248(class_2591.BARREL));
    public static final class_2248 SHULKER_BOX = REGISTRY.register("shulker_box", new class_2248(class_2591.SHULKER_BOX));
    public static final class_2248 HOPPER = REGISTRY.register("hopper", new class_2248(class_2591.HOPPER));
    public static final class_2248 ENDER_CHEST = REGISTRY.register("ender_chest", new class_2248(class_2591.ENDER_CHEST));

    private final class_2591 blockEntityType;

    public class_2248(class_2591 blockEntityType) {
        this.blockEntityType = blockEntityType;
    }

    /** The block entity placed with this block, or null. */
    public class_2586 createBlockEntity(class_2338 pos) {
        // Built from the position alone, whereas the game's BlockEntityProvider also passes the
        // block state.
        if (blockEntityType == null) return null;
        if (blockEntityType == class_2591.ENDER_CHEST) return new class_2611(pos);
        if (this instanceof class_2281) return new class_2595(blockEntityType, pos);
        return new StandInContainer(blockEntityType, pos);
    }
}
