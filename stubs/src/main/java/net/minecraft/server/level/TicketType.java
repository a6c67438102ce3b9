package net.minecraft.server.level;

/**
 * Stand-in for Minecraft's TicketType: why a chunk is kept loaded.
 */
public enum TicketType {
    UNKNOWN
}
