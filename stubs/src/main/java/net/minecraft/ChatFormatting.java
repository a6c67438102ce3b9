package net.minecraft;

/**
 * Stand-in for Minecraft's ChatFormatting: the colours and styles the mod gives its messages.
 */
public enum ChatFormatting {
    GREEN, RED, AQUA, GOLD, YELLOW, GRAY, BOLD, ITALIC
}
