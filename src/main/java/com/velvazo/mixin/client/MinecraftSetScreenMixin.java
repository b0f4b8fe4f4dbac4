/*
 * Intercepts every client screen change to enforce the ClientScanHooks screen lock. A null screen
 * sent while the locked screen is showing is cancelled unless a one-time allowance is consumed.
 * Any class_465 screen is cancelled while the lock is active or a one-shot suppression flag is
 * set.
 */
package com.velvazo.mixin.client;

import com.velvazo.client.ClientScanHooks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftSetScreenMixin
{
    @Shadow public class_437 field_1755;

    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void velvaZo$skipNextContainerScreen(class_437 screen, CallbackInfo ci)
    {
        // Keep the locked screen open unless a close was explicitly allowed
        if (screen == null && ClientScanHooks.isScreenLockActive() && field_1755 == ClientScanHooks.lockedScreen())
        {
            // The allowance is consumed only in this locked case, so each grant permits exactly
            // one close.
            if (!ClientScanHooks.consumeAllowNextNullScreen())
            {
                ci.cancel();
                return;
            }
        }

        if (screen instanceof class_465)
        {
            // Short-circuits: while the lock is active, the suppression flag is not consumed and
            // stays set for a later screen.
            if (ClientScanHooks.isScreenLockActive() || ClientScanHooks.consumeSuppressNextContainerScreen()) ci.cancel();
        }
    }
}
