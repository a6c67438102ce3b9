package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/**
 * Stand-in for Minecraft's NameAndId: a player as the operator list knows it.
 */
public record NameAndId(UUID id, String name) {

    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
