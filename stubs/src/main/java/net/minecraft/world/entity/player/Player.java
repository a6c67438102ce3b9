package net.minecraft.world.entity.player;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Relative;

/**
 * Stand-in for Minecraft's Player.
 */
public abstract class Player extends LivingEntity {
    public abstract boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                                       float yaw, float pitch, boolean setCamera);
}
