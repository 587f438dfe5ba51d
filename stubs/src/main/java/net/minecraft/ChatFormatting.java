// Stand-in for Minecraft 1.21.1's ChatFormatting: the styles the mod names; the console prints plain text.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, AQUA, BOLD, GREEN, YELLOW, RED
}
