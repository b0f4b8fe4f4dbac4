/*
 * Only these two; Minecraft's SlotActionType also has swap, clone, throw, quick-craft and
 * pickup-all.
 */
package net.minecraft;

/** Stand-in for Minecraft's SlotActionType (class_1713): the slot clicks the stand-in menus handle. */
public enum class_1713 {
    field_7790,
    field_7794
}
