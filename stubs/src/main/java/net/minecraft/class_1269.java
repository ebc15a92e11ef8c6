// Stand-in for Minecraft 1.21.8's ActionResult (net.minecraft.util.ActionResult).
package net.minecraft;

public enum class_1269 {
    field_5811
}
