package net.minecraft;

/** Stand-in for Minecraft's RaycastContext (class_3959): the segment to trace, from start to end. */
public record class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
    /** Stand-in for RaycastContext.ShapeType (class_3960); every stand-in block is a full cube either way. */
    public enum class_3960 {
        field_17558,
        field_17559
    }

    /** Stand-in for RaycastContext.FluidHandling (class_242); the stand-in world has no fluids. */
    public enum class_242 {
        field_1348
    }
}
