/*
 * Injects an empty handler at the head of MinecraftServer's method_3735, so the hook changes
 * nothing on the server.
 */
package com.velvazo.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class VelvaZoMixin
{
    @Inject(at = @At("HEAD"), method = "method_3735")
    private void init(CallbackInfo info)
    {
    }
}
