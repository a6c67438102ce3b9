package com.mojang.authlib;

import java.util.UUID;

/**
 * Stand-in for authlib's GameProfile: a player's UUID and name.
 */
public record GameProfile(UUID id, String name) {
}
