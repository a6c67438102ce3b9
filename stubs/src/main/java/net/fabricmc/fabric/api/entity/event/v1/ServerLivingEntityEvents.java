package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Fabric API's ServerLivingEntityEvents: AFTER_DEATH fires when a living entity has
 * died.
 */
public final class ServerLivingEntityEvents {
    /**
     * Only AFTER_DEATH exists in this stub. Fabric's class also has ALLOW_DAMAGE and ALLOW_DEATH.
     */
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, damageSource) -> {
        for (AfterDeath listener : listeners) {
            listener.afterDeath(entity, damageSource);
        }
    });

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
