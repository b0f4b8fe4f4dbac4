/*
 * Checks the client mixin handlers without running Mixin. merged uses ASM to rewrite a mixin's
 * bytecode into a subclass of its target, loads it in a fresh class loader and builds it, so a
 * handler runs with this bound to a real target object. setScreenCancelled and openness call the
 * handlers by name through reflection with a live callback and report whether it was cancelled.
 * ClientScanHooks holds static state that every test shares, which resetHooks wears down before
 * each test.
 */
package com.velvazo.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvazo.client.ClientScanHooks;
import com.velvazo.mixin.client.ChestOpenNessMixin;
import com.velvazo.mixin.client.EnderChestOpenNessMixin;
import com.velvazo.mixin.client.MinecraftSetScreenMixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2595;
import net.minecraft.class_2611;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Calls the client mixins' handlers as Mixin would once merged into their targets: each mixin class is copied with
 * its target as superclass (its shadow fields dropped, so they resolve to the target's), and the handler is
 * invoked on an instance of that copy with a real CallbackInfo.
 */
class MixinHandlersTest {
    /**
     * A concrete class_465, used as the kind of screen the set-screen handler can cancel.
     */
    static final class ContainerScreen extends class_465 {
        ContainerScreen() {
            super(class_2561.method_43470("container"));
        }
    }

    /**
     * A class_437 that is not a class_465, which the handler lets through in every case shown.
     */
    static final class PlainScreen extends class_437 {
        PlainScreen() {
            super(class_2561.method_43470("plain"));
        }
    }

    @BeforeEach
    void resetHooks() {
        // ClientScanHooks is static, so a lock, request or allowance left by an earlier test would
        // otherwise reach this one. These fixed numbers of unlocks and ticks run before every
        // test.
        for (int i = 0; i < 4; i++) ClientScanHooks.unlockScreen(null);
        for (int i = 0; i < 20; i++) ClientScanHooks.tick();
    }

    /**
     * Parented to the test's loader, so the target and ClientScanHooks resolve to the same classes
     * the test uses. define exposes the protected defineClass.
     */
    private static final class MergingLoader extends ClassLoader {
        MergingLoader() {
            super(MixinHandlersTest.class.getClassLoader());
        }

        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** A copy of the mixin class that extends its target, built by the target's first constructor. */
    static Object merged(Class<?> mixin, Class<?> target, Object... args) throws ReflectiveOperationException, IOException {
        // The copy is named with a $Merged suffix, and the remapper below renames every reference
        // to the mixin inside its bytecode to that name.
        String mixinName = Type.getInternalName(mixin);
        String copyName = mixinName + "$Merged";
        // The target's first public constructor, in the order reflection lists them, becomes the
        // copy's only constructor, so args must fit its parameters.
        Constructor<?> superCtor = target.getConstructors()[0];
        String ctorDesc = Type.getConstructorDescriptor(superCtor);
        // COMPUTE_MAXS lets ASM work out stack and local sizes, which is why the added constructor
        // passes zeros to visitMaxs.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        ClassVisitor copy = new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Clears ACC_ABSTRACT so the copy can be instantiated even when the mixin is
                // abstract, and replaces the superclass with the target.
                super.visit(version, access & ~Opcodes.ACC_ABSTRACT, name, signature, Type.getInternalName(target), interfaces);
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                // Returning null drops every field, shadow fields included, so field accesses
                // resolve to the target's inherited fields of the same name and type.
                return null;
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                // The mixin's own constructors are dropped because their super call does not reach
                // the target's constructor.
                return name.equals("<init>") ? null : super.visitMethod(access, name, descriptor, signature, exceptions);
            }

            @Override
            public void visitEnd() {
                // Adds one public constructor with the target's descriptor, which loads this and
                // each argument and passes them to the target's constructor.
                MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", ctorDesc, null, null);
                init.visitCode();
                init.visitVarInsn(Opcodes.ALOAD, 0);
                int slot = 1;
                // Arguments start at local slot 1, after this. getOpcode turns ILOAD into the load
                // that fits each type, and getSize advances two slots for long and double.
                for (Type arg : Type.getArgumentTypes(ctorDesc)) {
                    init.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                    slot += arg.getSize();
                }
                init.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(target), "<init>", ctorDesc, false);
                init.visitInsn(Opcodes.RETURN);
                init.visitMaxs(0, 0);
                init.visitEnd();
                // The constructor must be emitted before super.visitEnd, because nothing can be
                // added once the class is closed.
                super.visitEnd();
            }
        };
        // Reads the mixin's compiled bytes as a resource beside the class, found by its simple
        // name.
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            // Flag 0 keeps the stack map frames as read, and only maxs are recomputed. That is
            // enough because the added constructor has no branches.
            new ClassReader(in).accept(new ClassRemapper(copy, new SimpleRemapper(mixinName, copyName)), 0);
        }
        // A new loader for each call lets the same copy name be defined again by later calls
        // without clashing.
        Class<?> merged = new MergingLoader().define(copyName.replace('/', '.'), writer.toByteArray());
        return merged.getConstructors()[0].newInstance(args);
    }

    private static boolean setScreenCancelled(Object client, class_437 screen) throws ReflectiveOperationException {
        Method handler = client.getClass().getDeclaredMethod("velvaZo$skipNextContainerScreen", class_437.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A cancellable CallbackInfo named for method_1507. Cancelling it is what would stop the
        // screen change in the real target.
        CallbackInfo ci = new CallbackInfo("method_1507", true);
        handler.invoke(client, screen, ci);
        return ci.isCancelled();
    }

    /** The openness the handler sets, or null when it lets the target's own method run. */
    private static Float openness(Object blockEntity) throws ReflectiveOperationException {
        // Looked up on the copy by name and signature and made accessible, so a non-public handler
        // can still be called.
        Method handler = blockEntity.getClass().getDeclaredMethod("velvaZo$suppressOpenNess", float.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("method_11274", true);
        // The float argument is 1.0F in every call.
        handler.invoke(blockEntity, 1.0F, cir);
        // The value is only read when the handler cancelled, because only then does it replace the
        // target's result.
        return cir.isCancelled() ? cir.getReturnValue() : null;
    }

    @Test
    void containerScreensAreCancelledWhileLockedOrOnceAfterASuppressRequest() throws Exception {
        class_310 client = (class_310) merged(MinecraftSetScreenMixin.class, class_310.class);
        // With no request and no lock, even a container screen passes.
        assertFalse(setScreenCancelled(client, new ContainerScreen()));

        ClientScanHooks.requestSuppressNextContainerScreen();
        assertFalse(setScreenCancelled(client, new PlainScreen()), "a plain screen neither is cancelled nor uses up the request");
        assertTrue(setScreenCancelled(client, new ContainerScreen()));
        assertFalse(setScreenCancelled(client, new ContainerScreen()), "one request hides one screen");

        class_437 locked = new PlainScreen();
        ClientScanHooks.lockScreen(locked);
        // The lock only applies while field_1755 holds the locked screen, as the later test shows,
        // so it is set by hand.
        client.field_1755 = locked;
        assertTrue(setScreenCancelled(client, new ContainerScreen()));
        assertTrue(setScreenCancelled(client, new ContainerScreen()), "the lock holds for every container screen");
        // While locked, a plain screen is still let through.
        assertFalse(setScreenCancelled(client, new PlainScreen()));
    }

    @Test
    void theLockedScreenIsKeptUnlessOneCloseIsAllowed() throws Exception {
        class_310 client = (class_310) merged(MinecraftSetScreenMixin.class, class_310.class);
        class_437 locked = new PlainScreen();
        ClientScanHooks.lockScreen(locked);
        client.field_1755 = locked;
        // With the locked screen current, switching to no screen is cancelled too.
        assertTrue(setScreenCancelled(client, null));

        ClientScanHooks.requestAllowNextNullScreen();
        assertFalse(setScreenCancelled(client, null));
        assertTrue(setScreenCancelled(client, null), "one allowance lets one close through");

        client.field_1755 = new PlainScreen();
        // The same allowance-free null passes once field_1755 holds a different screen.
        assertFalse(setScreenCancelled(client, null), "only the locked screen is kept");

        client.field_1755 = locked;
        ClientScanHooks.unlockScreen(locked);
        // After unlocking, null passes even with the formerly locked screen current.
        assertFalse(setScreenCancelled(client, null));
    }

    @Test
    void chestAndEnderChestOpennessIsZeroWhileTheirPositionIsSuppressed() throws Exception {
        class_2338 suppressed = new class_2338(3, 64, -2);
        class_2338 other = new class_2338(3, 64, -1);
        // Built through class_2595's first public constructor from a type and the position.
        class_2595 chest = (class_2595) merged(ChestOpenNessMixin.class, class_2595.class, class_2591.CHEST, suppressed);
        // Calling method_5435 with null beforehand makes method_11274 report 1.0, so a 0.0 from
        // the handler is a real override.
        chest.method_5435(null);
        Object otherChest = merged(ChestOpenNessMixin.class, class_2595.class, class_2591.CHEST, other);
        Object ender = merged(EnderChestOpenNessMixin.class, class_2611.class, suppressed);
        Object otherEnder = merged(EnderChestOpenNessMixin.class, class_2611.class, other);

        // A new class_2338 equal to suppressed but not the same object, so positions must match by
        // value.
        ClientScanHooks.suppressOpenAnimation(new class_2338(3, 64, -2));

        // The target's own method still returns 1.0, since the handler is only reached through
        // openness here.
        assertEquals(1.0F, chest.method_11274(1.0F), "the chest is open");
        assertEquals(0.0F, openness(chest));
        assertEquals(0.0F, openness(ender));
        // One block off along the last axis is not suppressed, so the handler leaves the call to
        // the target.
        assertEquals(null, openness(otherChest));
        assertEquals(null, openness(otherEnder));
    }
}
