/*
 * Mod entry point that wires the teleport features into Fabric server events at startup.
 * onInitialize first creates the config singleton and the data manager over a storage directory,
 * so the command handlers, the death hook and the shutdown hook all reach the same DataManager
 * through getInstance(). It then registers seven command classes on each command registration
 * event and hooks the RTP search to the end of every server tick. It also records a player's
 * location on death and saves it at once, and it saves all data when the server is stopping.
 */
package teleport.commands;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import teleport.commands.command.BackCommand;
import teleport.commands.command.HomeCommand;
import teleport.commands.command.RtpCommand;
import teleport.commands.command.SpawnCommand;
import teleport.commands.command.TpaCommand;
import teleport.commands.command.WarpCommand;
import teleport.commands.command.WorldSpawnCommand;
import teleport.commands.config.Config;
import teleport.commands.data.DataManager;
import teleport.commands.teleport.RtpSearchManager;

/**
 * Teleport Commands Mod - Main Entry Point
 */
public class TeleportCommands implements ModInitializer {
    public static final String MOD_ID = "teleport-commands";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Teleport Commands");
        
        // Initialize config
        Config.getInstance();
        
        // Initialize data manager
        File dataDir = new File("config/teleport-commands/storage");
        // The path is relative to the server's working directory. mkdirs also creates any missing
        // parent directories, and an existing directory is left as it is.
        dataDir.mkdirs();
        // The directory is passed only in this call; every later use in these files calls
        // getInstance() with no argument and expects the instance set up here.
        DataManager.getInstance(dataDir);
        
        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Each command class adds its own literals to the dispatcher, and the registry access
            // and environment are passed through unchanged.
            new HomeCommand().register(dispatcher, registryAccess, environment);
            new WarpCommand().register(dispatcher, registryAccess, environment);
            new TpaCommand().register(dispatcher, registryAccess, environment);
            new BackCommand().register(dispatcher, registryAccess, environment);
            new SpawnCommand().register(dispatcher, registryAccess, environment);
            new WorldSpawnCommand().register(dispatcher, registryAccess, environment);
            new RtpCommand().register(dispatcher, registryAccess, environment);
        });
        
        // Register tick event for RTP
        ServerTickEvents.END_SERVER_TICK.register(RtpSearchManager::update);
        
        // Record each player's death place for /back
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Every living entity fires this event, but only players are recorded; other entities
            // are ignored.
            if (entity instanceof ServerPlayer player) {
                // Keyed by the UUID string, so each new death replaces the previous one and /back
                // always targets the latest death. The dimension is stored as its identifier
                // string, which BackCommand parses back into a level key.
                DataManager.getInstance().backData.deathLocations.put(player.getUUID().toString(),
                    new DataManager.BackData.Location(player.getX(), player.getY(), player.getZ(),
                        player.getYRot(), player.getXRot(), player.level().dimension().identifier().toString()));
                // Saved right after each death rather than only at shutdown, so the location is
                // not lost if the server stops without the stopping event.
                DataManager.getInstance().saveBackData();
            }
        });
        
        // Save data on shutdown
        ServerLifecycleEvents.SERVER_STOPPING.register(this::onServerStopping);
        
        LOGGER.info("Teleport Commands initialized!");
    }
    
    private void onServerStopping(MinecraftServer server) {
        LOGGER.info("Saving teleport data...");
        // Writes everything DataManager holds, including changes that individual commands did not
        // save themselves.
        DataManager.getInstance().saveAll();
    }
}
