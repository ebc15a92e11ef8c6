// Stand-in for Minecraft 1.21.8's ClientPlayerEntity (net.minecraft.client.network.ClientPlayerEntity).
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class class_746 extends class_1657 {
}
