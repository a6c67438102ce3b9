/*
 * Builds the styled chat components used for command feedback. The status builders prefix the text
 * with a bold coloured symbol and show the text in the same colour, with one fixed colour per
 * kind: green for success, red for error, aqua for info, yellow for warning and gold for headers.
 * The request and list builders add click and hover events, so clicking that part of the chat runs
 * a command. tpaRequest places the output of acceptDenyButtons under a two-line heading.
 */
package teleport.commands.command;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * Utility class for creating beautiful, styled messages
 */
public final class Messages {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private Messages() {}

    // ----------------------- SUCCESS -----------------------

    public static Component success(String text) {
        // The text is appended as a child of the symbol component, so it renders after the symbol
        // and takes any style it does not set itself from that parent.
        return Component.literal("✔ ")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.GREEN));
    }

    // ----------------------- ERROR -----------------------

    public static Component error(String text) {
        return Component.literal("✖ ")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.RED));
    }

    // ----------------------- INFO -----------------------

    public static Component info(String text) {
        return Component.literal("ℹ ")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.AQUA));
    }

    // ----------------------- HEADER -----------------------

    public static Component header(String text) {
        // The whole header is a single literal, so the stars and the text share one gold bold
        // style.
        return Component.literal("✦ " + text + " ✦")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    // ----------------------- TP MESSAGES -----------------------

    public static Component teleportedTo(String place) {
        return Component.literal("✔ Teleported to ")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                .append(Component.literal(place)
                        .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
    }

    /**
     * Coordinates are joined with commas, so (100, 64, -250) reads "100, 64, -250".
     */
    public static Component teleportedRandom(int x, int y, int z) {
        return Component.literal("✔ Teleported to ")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                .append(Component.literal(x + ", " + y + ", " + z)
                        .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
    }

    // ----------------------- WARNING -----------------------

    public static Component warning(String text) {
        return Component.literal("⚠ ")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.YELLOW));
    }

    // ----------------------- TPA REQUEST -----------------------

    public static Component tpaRequest(String senderName, boolean tpHere,
                                       String acceptCmd, String denyCmd) {

        MutableComponent head = Component.literal("⚠ Teleport Request ⚠")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

        // When tpHere is true, the sender is asking to come to the recipient; when false, the
        // sender wants the recipient to come to them.
        Component body = Component.literal(senderName)
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                .append(Component.literal(tpHere ?
                        " wants to teleport to you!" :
                        " wants you to teleport to them!")
                        .withStyle(ChatFormatting.GRAY));

        // The result is the heading, a newline, the body, another newline and then the button row.
        return head.append("\n")
                .append(body)
                .append("\n")
                .append(acceptDenyButtons(senderName, acceptCmd, denyCmd));
    }

    // ----------------------- ACCEPT/DENY BUTTONS -----------------------

    public static Component acceptDenyButtons(String senderName, String acceptCmd, String denyCmd) {

        // The first withStyle sets colour and bold; the second edits that same style to add the
        // click and hover events, keeping what the first one set.
        MutableComponent accept = Component.literal("[ACCEPT]")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand(acceptCmd))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click to ACCEPT " + senderName)
                                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD))));

        MutableComponent deny = Component.literal("[DENY]")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand(denyCmd))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click to DENY " + senderName)
                                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD))));

        // deny is appended as a child of accept, but it sets its own colour, click and hover, so
        // clicking it runs denyCmd and not acceptCmd.
        return accept.append(Component.literal("     "))
                .append(deny);
    }

    // ----------------------- CLICKABLE LIST ENTRY -----------------------

    public static Component clickableEntry(String label, String command,
                                           String hoverText, ChatFormatting... colors) {

        // colors is a varargs list applied to the label; HomeCommand passes YELLOW and BOLD. The
        // hover text always has its own grey italic style.
        return Component.literal(label)
                .withStyle(colors)
                .withStyle(style ->
                        style.withClickEvent(new ClickEvent.RunCommand(command))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal(hoverText)
                                                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC)
                                ))
                );
    }
}
