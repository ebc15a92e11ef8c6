// Stand-in for Minecraft 1.21.8's Random (net.minecraft.util.math.random.Random): the stand-in sound system draws nothing from it.
package net.minecraft;

public final class class_5819 {
}
