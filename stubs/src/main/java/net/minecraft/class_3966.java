// Stand-in for Minecraft 1.21.8's EntityHitResult (net.minecraft.util.hit.EntityHitResult): only its type is used.
package net.minecraft;

public class class_3966 {
}
