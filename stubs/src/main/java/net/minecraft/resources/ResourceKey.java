package net.minecraft.resources;

/**
 * Stand-in for Minecraft's ResourceKey: an id within a registry, such as a level's key.
 */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    public static <T> ResourceKey<T> create(ResourceKey<T> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }
}
