package net.fabricmc.api;

/**
 * Stand-in for Fabric's ModInitializer: the mod's main entrypoint, named in fabric.mod.json.
 */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
