/*
 * Makes the class_2611 block entity return 0 from method_11274, skipping its usual computation,
 * while ClientScanHooks.shouldSuppressOpenAnimation accepts its position. This matches the
 * suppression requested before a container is opened in the background.
 */
package com.velvazo.mixin.client;

import com.velvazo.client.ClientScanHooks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2611;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_2611.class)
public abstract class EnderChestOpenNessMixin
{
    @Inject(method = "method_11274", at = @At("HEAD"), cancellable = true)
    private void velvaZo$suppressOpenNess(float tickDelta, CallbackInfoReturnable<Float> cir)
    {
        if (ClientScanHooks.shouldSuppressOpenAnimation(((class_2611) (Object) this).method_11016())) cir.setReturnValue(0.0F);
    }
}
