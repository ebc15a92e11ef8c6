// Stand-in for Minecraft 1.21.8's Hand (net.minecraft.util.Hand): only its type is used.
package net.minecraft;

public enum class_1268 {
}
