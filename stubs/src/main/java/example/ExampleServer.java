package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.storage.LevelData;

/**
 * Stand-in for the host: an example server playing the part of Minecraft and Fabric. It loads the
 * mod from the main entrypoint of fabric.mod.json as Fabric does, builds the command tree, and
 * reads lines that join, move and kill players and type commands as them (see README.md); after
 * each line the server ticks for one second of game time.
 */
public class ExampleServer {
    public final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Consumer<String> out;

    public ExampleServer(Consumer<String> out) throws Exception {
        this.out = out;
        server.chat = (name, message) -> out.accept("[" + name + "] " + describe(message));
        server.teleported = player -> out.accept("* " + player.getGameProfile().name() + " is in "
            + player.level().dimension().identifier() + " at " + player.getX() + " " + player.getY() + " " + player.getZ());
        JsonObject mod;
        try (Reader reader = new InputStreamReader(
                ExampleServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Each main entrypoint must be a plain class-name string here. It is built with its
        // no-argument constructor and initialised in the listed order. Fabric also accepts
        // entrypoint objects that name an adapter and a value.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
        // The command tree is built once, with the DEDICATED selection and an empty
        // CommandBuildContext. The real server fires this event again whenever data packs reload.
        CommandRegistrationCallback.EVENT.invoker()
            .register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
    }

    public static void main(String[] args) throws Exception {
        ExampleServer host = new ExampleServer(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        out.accept("Server stopped");
    }

    /**
     * Runs one line, then ticks the server 20 times.
     */
    public void run(String line) {
        line = line.stripLeading();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "leave" -> {
                    server.getPlayerList().remove(player(words[1]));
                    out.accept(words[1] + " left");
                }
                case "op" -> server.getPlayerList().op(new NameAndId(player(words[1]).getGameProfile()));
                case "tp" -> {
                    ServerPlayer player = player(words[1]);
                    player.teleportTo(level(words, player), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Set.of(), player.getYRot(), player.getXRot(), false);
                }
                case "spawnpoint" -> {
                    ServerPlayer player = player(words[1]);
                    BlockPos pos = BlockPos.containing(Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]));
                    player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                        new LevelData.RespawnData(level(words, player).dimension(), pos)));
                }
                case "kill" -> kill(player(words[1]));
                default -> type(words[0], line.substring(words[0].length()).stripLeading());
            }
        } catch (RuntimeException e) {
            out.accept("Cannot run '" + line + "': " + e.getMessage());
        }
        for (int i = 0; i < 20; i++) {
            server.tick();
        }
    }

    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), new GameProfile(id, name)));
        out.accept(name + " joined");
    }

    private void kill(ServerPlayer player) {
        // Death here is only the AFTER_DEATH event followed by a teleport. No health, drops or
        // respawn screen take part. The player is back at the spawn point at once, whereas
        // Minecraft waits for the client to ask to respawn.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, new DamageSource());
        out.accept(player.getGameProfile().name() + " died");
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        LevelData.RespawnData respawn = config != null ? config.respawnData() : server.overworld().getRespawnData();
        BlockPos pos = respawn.pos();
        player.teleportTo(server.getLevel(respawn.dimension()), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
            Set.of(), player.getYRot(), player.getXRot(), false);
    }

    /**
     * "/command args" runs the command as name (a player, or console); "tab /command args" prints
     * what Tab offers for its last word.
     */
    private void type(String name, String typed) {
        CommandSourceStack source = name.equals("console")
            ? new CommandSourceStack(server, null) : player(name).createCommandSourceStack();
        boolean tab = typed.startsWith("tab ");
        if (tab) {
            typed = typed.substring(4).stripLeading();
        }
        if (!typed.startsWith("/")) {
            throw new IllegalArgumentException("expected a /command");
        }
        try {
            if (tab) {
                out.accept("[" + name + " tab] "
                    + String.join(", ", dispatcher.getCompletionSuggestions(typed.substring(1), source).getList()));
            } else {
                dispatcher.execute(typed.substring(1), source);
            }
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                + e.getMessage()));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    /**
     * The level named by the sixth word, else the one the player is in.
     */
    private ServerLevel level(String[] words, ServerPlayer player) {
        if (words.length < 6) {
            return player.level();
        }
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[5])));
        if (level == null) {
            throw new IllegalArgumentException("no level named " + words[5]);
        }
        return level;
    }

    /**
     * A message's plain text, each clickable part followed by the command a click runs.
     */
    private static String describe(Component component) {
        StringBuilder text = new StringBuilder(component.getContents());
        if (component.getStyle().clickEvent() instanceof ClickEvent.RunCommand click) {
            text.append(" <").append(click.command()).append(">");
        }
        for (Component sibling : component.getSiblings()) {
            text.append(describe(sibling));
        }
        return text.toString();
    }
}
