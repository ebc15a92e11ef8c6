// Stand-in for Minecraft 1.21.8's RenderTickCounter (net.minecraft.client.render.RenderTickCounter): only its type is used.
package net.minecraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface class_9779 {
}
