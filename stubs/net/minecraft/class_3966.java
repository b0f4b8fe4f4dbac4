package net.minecraft;

/** Stand-in for Minecraft's EntityHitResult (class_3966): a hit on an entity. */
public class class_3966 extends class_239 {
    /**
     * Keeps neither argument in this stub, unlike Minecraft.
     */
    public class_3966(class_1297 entity, class_243 pos) {
    }

    @Override
    public class_240 method_17783() {
        return class_240.ENTITY;
    }
}
