// Stand-in for Minecraft 1.21.8's PlayerEntity (net.minecraft.entity.player.PlayerEntity).
package net.minecraft;

public class class_1657 extends class_1309 {
}
