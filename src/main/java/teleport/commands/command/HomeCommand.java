/*
 * Manages a player's named homes: setting, deleting, listing and choosing a default, and
 * teleporting to one. All five commands read and write the per-player home maps in DataManager,
 * keyed by UUID, and each change is written to disk at once with saveHomes. Names are lowercased
 * before every lookup or store, so they are case-insensitive. One suggestion provider offers the
 * player's existing names to /home, /delhome and /defaulthome. Every teleport goes through
 * teleportTo, which resolves the saved dimension and reports failure back to the caller.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import teleport.commands.data.DataManager;
import teleport.commands.teleport.TeleportUtils;

/**
 * /home - Teleport to home
 * /sethome <name> - Set home location
 * /delhome <name> - Delete home
 * /homes - List all homes
 * /defaulthome <name> - Set the home that /home takes
 */
public class HomeCommand extends CommandBase {
    
    /**
     * Each name argument is a greedy string, so names may contain spaces: /sethome my base stores
     * 'my base'. /sethome offers no suggestions because it creates new names.
     */
    @Override
    public void register(CommandDispatcher<CommandSourceStack> dispatcher,
                        CommandBuildContext registryAccess,
                        Commands.CommandSelection environment) {
        
        // /home
        dispatcher.register(
            literal("home")
                .requires(source -> true)
                .executes(this::executeHomeDefault)
                .then(argument("name", StringArgumentType.greedyString())
                    .suggests(this::suggestHomeNames)
                    .executes(this::executeHome))
        );
        
        // /sethome <name>
        dispatcher.register(
            literal("sethome")
                .requires(source -> true)
                .then(argument("name", StringArgumentType.greedyString())
                    .executes(this::executeSetHome))
        );
        
        // /delhome <name>
        dispatcher.register(
            literal("delhome")
                .requires(source -> true)
                .then(argument("name", StringArgumentType.greedyString())
                    .suggests(this::suggestHomeNames)
                    .executes(this::executeDelHome))
        );
        
        // /homes
        dispatcher.register(
            literal("homes")
                .requires(source -> true)
                .executes(this::executeListHomes)
        );
        
        // /defaulthome <name>
        dispatcher.register(
            literal("defaulthome")
                .requires(source -> true)
                .then(argument("name", StringArgumentType.greedyString())
                    .suggests(this::suggestHomeNames)
                    .executes(this::executeDefaultHome))
        );
    }
    
    /**
     * Without a name, /home picks a home by the fallback order below and returns 0 when the player
     * has none.
     */
    private int executeHomeDefault(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        UUID uuid = player.getUUID();
        Map<String, DataManager.HomeData.Home> homes = DataManager.getInstance().homes.getHomes(uuid);
        
        if (homes.isEmpty()) {
            sendError(ctx.getSource(), "No homes. Use /sethome <name>");
            return 0;
        }
        
        // Use the default home while it exists, else "home", else the first one
        String def = DataManager.getInstance().homes.defaultHomes.get(uuid.toString());
        // A default that names a home no longer in the map is treated the same as having no
        // default.
        if (def == null || !homes.containsKey(def)) {
            def = "home";
        }
        // Without a default, a home literally named "home" wins; otherwise the first entry in the
        // map's iteration order is used, which depends on the map type.
        if (!homes.containsKey(def)) {
            // The map was checked as non-empty above, so next() always finds an entry here.
            def = homes.values().iterator().next().name;
        }
        
        DataManager.HomeData.Home home = homes.get(def);
        // teleportTo has already sent the dimension error, so only the return code is set here.
        if (!teleportTo(player, home)) {
            return 0;
        }
        sendMessage(ctx.getSource(), "Teleported to home '" + home.name + "'");
        return 1;
    }
    
    private int executeHome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        // Lowercased to match how /sethome stores names, so 'Base' and 'base' reach the same home.
        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        UUID uuid = player.getUUID();
        DataManager.HomeData.Home home = DataManager.getInstance().homes.getHome(uuid, name);
        
        if (home == null) {
            sendError(ctx.getSource(), "Home '" + name + "' not found!");
            return 0;
        }
        
        if (!teleportTo(player, home)) {
            return 0;
        }
        // The echoed name is the lowercased one, which equals the stored key.
        sendMessage(ctx.getSource(), "Teleported to home '" + name + "'");
        return 1;
    }
    
    private int executeSetHome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        UUID uuid = player.getUUID();
        
        // Stores the exact position and rotation; rounding to a block happens only at teleport
        // time.
        DataManager.HomeData.Home home = new DataManager.HomeData.Home(
            player.getX(),
            player.getY(),
            player.getZ(),
            player.getYRot(),
            player.getXRot(),
            player.level().dimension().identifier().toString(),
            name
        );
        
        DataManager.getInstance().homes.setHome(uuid, home);
        // Saved immediately, so the new home survives even if the server stops without the
        // stopping event.
        DataManager.getInstance().saveHomes();
        
        sendMessage(ctx.getSource(), "Home '" + name + "' set!");
        return 1;
    }
    
    private int executeDelHome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        UUID uuid = player.getUUID();
        
        // Checked first so that a missing name gives an error instead of a silent success.
        if (DataManager.getInstance().homes.getHome(uuid, name) == null) {
            sendError(ctx.getSource(), "Home '" + name + "' not found!");
            return 0;
        }
        DataManager.getInstance().homes.removeHome(uuid, name);
        DataManager.getInstance().saveHomes();
        
        sendMessage(ctx.getSource(), "Home '" + name + "' deleted!");
        return 1;
    }
    
    private int executeListHomes(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        UUID uuid = player.getUUID();
        Map<String, DataManager.HomeData.Home> homesMap = DataManager.getInstance().homes.getHomes(uuid);

        // An empty list is reported as info rather than an error, but the command still returns 0.
        if (homesMap.isEmpty()) {
            sendInfo(ctx.getSource(), "No homes yet. Use /sethome <name>");
            return 0;
        }

        Component msg = Messages.header("⌂ Your Homes");

        // Entries appear in the map's iteration order, the same order that decides the fallback
        // home in /home.
        for (DataManager.HomeData.Home h : homesMap.values()) {
            // copy() gives a mutable copy of the message built so far, and one entry is appended
            // to it. Each label starts with a newline, so entries stack under the header, for
            // example "➥ base [minecraft:overworld]".
            msg = msg.copy().append(
                Messages.clickableEntry(
                    "\n➥ " + h.name + " [" + h.dimension + "]",
                    "/home " + h.name,
                    "➥ Click to teleport to " + h.name,
                    ChatFormatting.YELLOW,
                    ChatFormatting.BOLD
                )
            );
        }

        // Sent straight to the player as a system message instead of through the command source.
        player.sendSystemMessage(msg, false);
        return 1;
    }

    
    private int executeDefaultHome(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }
        
        // Lowercased like every other name, so the stored default always matches a stored key.
        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        UUID uuid = player.getUUID();
        
        DataManager.HomeData.Home home = DataManager.getInstance().homes.getHome(uuid, name);
        if (home == null) {
            sendError(ctx.getSource(), "Home '" + name + "' not found!");
            return 0;
        }
        
        // Kept for /home without a name, and saved with the homes.
        DataManager.getInstance().homes.defaultHomes.put(uuid.toString(), name);
        // Saved together with the homes, so the default survives a restart.
        DataManager.getInstance().saveHomes();
        sendMessage(ctx.getSource(), "Default home set to '" + name + "'");
        return 1;
    }
    
    /**
     * Returns false, after telling the player, when the home's dimension names no loaded level.
     */
    private boolean teleportTo(ServerPlayer player, DataManager.HomeData.Home home) {
        // The dimension was stored as an identifier string such as minecraft:the_nether; it is
        // turned back into a level key for getLevel.
        Identifier dimId = Identifier.parse(home.dimension);
        ServerLevel world = player.createCommandSourceStack().getServer()
            .getLevel(ResourceKey.create(Registries.DIMENSION, dimId));

        // On a missing dimension the error goes to a new source for the player, and the caller
        // stops without its success message.
        if (world == null) {
            sendError(player.createCommandSourceStack(), "Dimension not found!");
            return false;
        }
        
        // Unlike /back, no safety search is done for homes. containing floors the coordinates, so
        // a home set at y = 64.9 lands at block 64.
        TeleportUtils.teleportPlayer(player, world, BlockPos.containing(home.x, home.y, home.z),
                      home.yaw, home.pitch);
        return true;
    }
    
    /**
     * Every stored name is added regardless of the text typed so far; a caller that is not a
     * player gets no suggestions.
     */
    private CompletableFuture<Suggestions> suggestHomeNames(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        ServerPlayer p = getPlayerOrNull(ctx);
        if (p != null) {
            for (String n : DataManager.getInstance().homes.getHomes(p.getUUID()).keySet())
                b.suggest(n);
        }
        return b.buildFuture();
    }
}
