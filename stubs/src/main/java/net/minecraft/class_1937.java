// Stand-in for Minecraft 1.21.8's World (net.minecraft.world.World): only its type is used.
package net.minecraft;

public class class_1937 {
}
