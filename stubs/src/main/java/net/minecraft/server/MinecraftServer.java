package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Stand-in for Minecraft's server: the overworld, the nether and the end, the player list, and the
 * tick. Whoever hosts it sets chat (a message to a player's name, or to "console") and teleported
 * to see what the players are told and where they go.
 */
public class MinecraftServer {
    private final Map<ResourceKey<ServerLevel>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    public BiConsumer<String, Component> chat = (name, message) -> { };
    public Consumer<ServerPlayer> teleported = player -> { };

    public MinecraftServer() {
        addLevel("overworld", new DimensionType(-64, 384));
        addLevel("the_nether", new DimensionType(0, 256));
        addLevel("the_end", new DimensionType(0, 256));
    }

    private void addLevel(String name, DimensionType type) {
        ResourceKey<ServerLevel> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(name));
        levels.put(key, new ServerLevel(key, type));
    }

    public ServerLevel getLevel(ResourceKey<ServerLevel> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public Set<ResourceKey<ServerLevel>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * One game tick: the chunks ticketed since the last tick load, then END_SERVER_TICK runs.
     */
    public void tick() {
        for (ServerLevel level : levels.values()) {
            level.getChunkSource().tick();
        }
        // Only END_SERVER_TICK fires here. With Fabric, a real tick also fires START_SERVER_TICK
        // first.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
