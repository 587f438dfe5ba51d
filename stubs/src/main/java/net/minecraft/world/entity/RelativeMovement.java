// Stand-in for Minecraft 1.21.1's RelativeMovement: the teleport coordinates taken as offsets (the mod passes none).
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
