// Stand-in for Minecraft 1.21.8's Entity (net.minecraft.entity.Entity): only its type is used.
package net.minecraft;

public class class_1297 {
}
