package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's ClickEvent: what clicking a part of a message does.
 */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
