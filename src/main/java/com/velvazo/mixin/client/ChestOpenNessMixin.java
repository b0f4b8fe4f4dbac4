/*
 * Makes the class_2595 block entity report an openness of 0 from method_11274 whenever
 * ClientScanHooks.shouldSuppressOpenAnimation accepts its position, returning at the method's
 * head. For any other position the normal value is computed.
 */
package com.velvazo.mixin.client;

import com.velvazo.client.ClientScanHooks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2595;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_2595.class)
public abstract class ChestOpenNessMixin
{
    @Inject(method = "method_11274", at = @At("HEAD"), cancellable = true)
    private void velvaZo$suppressOpenNess(float tickDelta, CallbackInfoReturnable<Float> cir)
    {
        if (ClientScanHooks.shouldSuppressOpenAnimation(((class_2595) (Object) this).method_11016())) cir.setReturnValue(0.0F);
    }
}
