package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's Style: a component's formatting and its click and hover events.
 */
public record Style(List<ChatFormatting> formats, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(List.of(), null, null);

    public Style applyFormats(ChatFormatting... added) {
        List<ChatFormatting> all = new ArrayList<>(formats);
        // Only appends; in Minecraft, RESET clears the style and colours replace each other.
        all.addAll(Arrays.asList(added));
        return new Style(List.copyOf(all), clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(formats, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(formats, clickEvent, event);
    }
}
