// Stand-in for Minecraft 1.21.8's LivingEntity (net.minecraft.entity.LivingEntity), with its hurt timer.
package net.minecraft;

public class class_1309 extends class_1297 {
    public int field_6235;
}
