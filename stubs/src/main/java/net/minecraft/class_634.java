// Stand-in for Minecraft 1.21.8's ClientPlayNetworkHandler (net.minecraft.client.network.ClientPlayNetworkHandler): only its type is used.
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_634 {
}
