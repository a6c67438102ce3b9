package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Minecraft's Registries: the key of the dimension registry, under which the levels
 * are named.
 */
public class Registries {
    public static final ResourceKey<ServerLevel> DIMENSION =
        new ResourceKey<>(Identifier.parse("root"), Identifier.parse("dimension"));
}
