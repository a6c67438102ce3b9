package net.minecraft.resources;

/**
 * Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:overworld.
 */
public record Identifier(String namespace, String path) {

    /**
     * Reads "namespace:path", or "path" in the minecraft namespace; throws on a character that may
     * not stand in an id.
     */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (namespace.isEmpty() || path.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + id);
        }
        return new Identifier(namespace, path);
    }

    /**
     * As parse, but answers null for a malformed id.
     */
    public static Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
