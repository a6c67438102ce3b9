package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's LivingEntity: what can die (see ServerLivingEntityEvents.AFTER_DEATH).
 */
public abstract class LivingEntity {
}
