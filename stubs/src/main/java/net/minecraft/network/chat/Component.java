package net.minecraft.network.chat;

import java.util.List;

/**
 * Stand-in for Minecraft's Component: a chat text with a style and the components appended to it.
 */
public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /**
     * This component's own text, without its siblings.
     */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /**
     * The plain text of the whole tree.
     */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }
}
