package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's Entity (class_1297): position, rotation, size and world of an entity. */
public class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final class_1299 type;
    private final double width;
    private final double height;
    private final double eyeHeight;
    protected class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;

    public class_1297(class_1299 type, class_1937 world, double width, double height, double eyeHeight) {
        this.type = type;
        this.world = world;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299 method_5864() {
        return type;
    }

    public class_1937 method_73183() {
        return world;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 getPos() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(getPos());
    }

    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight, z);
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /**
     * Minecraft's Entity reports an error and keeps its old rotation when given a non-finite yaw,
     * while this stub stores any value; the pitch setter below differs the same way.
     */
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }
}
