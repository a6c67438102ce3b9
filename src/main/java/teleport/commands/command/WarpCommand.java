/*
 * Registers the warp chat commands with Brigadier and carries each one out for the calling player
 * against the shared warp store from DataManager.getInstance(). Every handler first requires a
 * player source, lowercases the names it reads, and looks warps up by name and player name. Each
 * write calls saveWarps right after changing the store. Operators create global warps and everyone
 * else personal ones, and non-operators are refused when deleting a global warp. Name suggestions
 * come from the same per-player warp map that the bare /warp command lists.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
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
import net.minecraft.server.players.NameAndId;

import teleport.commands.data.DataManager;
import teleport.commands.teleport.TeleportUtils;

public class WarpCommand extends CommandBase {

    @Override
    public void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess, Commands.CommandSelection environment) {
        // A bare /warp lists the warps, and with a name it teleports. The greedy argument takes
        // the rest of the line, so names may contain spaces, e.g. /warp my base.
        dispatcher.register(literal("warp")
            .requires(s -> true)
            .executes(this::executeWarpList)
            .then(argument("name", StringArgumentType.greedyString())
            .suggests(this::suggestWarpNames)
            .executes(this::executeWarp)));

        // Only the branch with a name has executes, so /setwarp alone fails to parse instead of
        // creating an unnamed warp.
        dispatcher.register(literal("setwarp")
            .requires(s -> true)
            .then(argument("name", StringArgumentType.greedyString())
            .executes(this::executeSetWarp)));

        dispatcher.register(literal("delwarp")
            .requires(s -> true)
            .then(argument("name", StringArgumentType.greedyString())
            .suggests(this::suggestWarpNames)
            .executes(this::executeDelWarp)));

        // The old name must not be greedy, otherwise it swallows the new name
        dispatcher.register(literal("renamewarp")
            .requires(s -> true)
            .then(argument("name", StringArgumentType.string())
            .suggests(this::suggestWarpNames)
            .then(argument("newName", StringArgumentType.greedyString())
            .executes(this::executeRenameWarp))));
    }

    /**
     * Returns 1 after teleporting and 0 on each failure, which Brigadier takes as the command's
     * result. The name is lowercased before lookup, so /warp Base and /warp base find the same
     * warp.
     */
    private int executeWarp(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        var warp = DataManager.getInstance().warps.getWarp(name, player.getName().getString());
        if (warp == null) {
            sendError(ctx.getSource(), "Warp '" + name + "' not found!");
            return 0;
        }

        // The stored dimension is the identifier string written by setwarp; getLevel yields null
        // if this server has no level under that key, which is handled below.
        Identifier dimId = Identifier.parse(warp.dimension);
        ServerLevel world = player.createCommandSourceStack().getServer().getLevel(
            ResourceKey.create(Registries.DIMENSION, dimId));
        
        if (world == null) {
            sendError(ctx.getSource(), "Dimension not found!");
            return 0;
        }

        // BlockPos.containing floors each stored double, so a warp saved at x 10.7, z -0.3 lands
        // on block 10, -1. The saved yaw and pitch are restored as they were.
        TeleportUtils.teleportPlayer(player, world, BlockPos.containing(warp.x, warp.y, warp.z),
            warp.yaw, warp.pitch);

        sendMessage(ctx.getSource(), "Warped to '" + name + "'");
        return 1;
    }

    /**
     * Returns 0 when the player has no warps to see, so an empty list counts as a failed command.
     */
    private int executeWarpList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        Map<String, DataManager.WarpData.Warp> warps = DataManager.getInstance().warps.getAllWarps(player.getName().getString());
        if (warps.isEmpty()) {
            sendInfo(ctx.getSource(), "No warps available.");
            return 0;
        }

        // Component need not be mutable, so each entry is appended to a fresh copy and msg is
        // reassigned. Every entry begins with a newline to sit on its own line under the header,
        // and clicking it runs /warp with that name.
        Component msg = Messages.header("✦ Warps");
        for (var w : warps.values()) {
            if (w.global) {
                msg = msg.copy().append(Messages.clickableEntry(
                    "\n★ " + w.name + " (Global)", "/warp " + w.name,
                    "➥ Click to warp to " + w.name,
                    ChatFormatting.AQUA, ChatFormatting.BOLD));
            } else {
                msg = msg.copy().append(Messages.clickableEntry(
                    "\n➥ " + w.name + " (Personal)", "/warp " + w.name,
                    "➥ Click to warp to " + w.name,
                    ChatFormatting.YELLOW, ChatFormatting.BOLD));
            }
        }

        player.sendSystemMessage(msg, false);
        return 1;
    }

    /**
     * The warp takes the player's exact position, facing and dimension. isOp becomes its global
     * flag, so an operator's warp is global and anyone else's is personal.
     */
    private int executeSetWarp(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        boolean isOp = player.createCommandSourceStack().getServer().getPlayerList().isOp(
            new NameAndId(player.getGameProfile()));
        String playerName = player.getName().getString();

        var warp = new DataManager.WarpData.Warp(
            player.getX(), player.getY(), player.getZ(),
            player.getYRot(), player.getXRot(),
            player.level().dimension().identifier().toString(),
            name, playerName, isOp);

        // saveWarps follows the change at once so the saved copy never lags behind the store.
        DataManager.getInstance().warps.setWarp(warp);
        DataManager.getInstance().saveWarps();
        
        sendMessage(ctx.getSource(), "Warp '" + name + "' " + (isOp ? "(Global)" : "(Personal)") + " set!");
        return 1;
    }

    private int executeDelWarp(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        String name = StringArgumentType.getString(ctx, "name").toLowerCase();
        boolean isOp = player.createCommandSourceStack().getServer().getPlayerList().isOp(
            new NameAndId(player.getGameProfile()));
        String playerName = player.getName().getString();

        // The lookup runs before the global check, so an unknown name reports not found rather
        // than a permission error.
        var warp = DataManager.getInstance().warps.getWarp(name, playerName);
        if (warp == null) {
            sendError(ctx.getSource(), "Warp '" + name + "' not found!");
            return 0;
        }

        // Non-operators stop here for global warps; isOp is also handed to removeWarp so the store
        // knows which kind of caller is deleting.
        if (!isOp && warp.global) {
            sendError(ctx.getSource(), "Cannot delete global warps!");
            return 0;
        }

        DataManager.getInstance().warps.removeWarp(name, playerName, isOp);
        DataManager.getInstance().saveWarps();
        
        sendMessage(ctx.getSource(), "Warp '" + name + "' deleted!");
        return 1;
    }

    private int executeRenameWarp(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        // Both names are lowercased. The old name is a plain string argument, so one with spaces
        // must be quoted, e.g. /renamewarp "my base" home, while the new name takes the rest of
        // the line.
        String oldName = StringArgumentType.getString(ctx, "name").toLowerCase();
        String newName = StringArgumentType.getString(ctx, "newName").toLowerCase();
        boolean isOp = player.createCommandSourceStack().getServer().getPlayerList().isOp(
            new NameAndId(player.getGameProfile()));
        String playerName = player.getName().getString();

        var warp = DataManager.getInstance().warps.getWarp(oldName, playerName);
        if (warp == null) {
            sendError(ctx.getSource(), "Warp '" + oldName + "' not found!");
            return 0;
        }

        // No global check is made here as in delwarp; renameWarp renames only the warp found above,
        // global or personal.
        DataManager.getInstance().warps.renameWarp(oldName, newName, playerName, isOp);
        DataManager.getInstance().saveWarps();
        
        sendMessage(ctx.getSource(), "Warp renamed from '" + oldName + "' to '" + newName + "'");
        return 1;
    }

    /**
     * Offers every key of the player's warp map, with no filtering against what is typed so far; a
     * non-player source gets an empty suggestion list.
     */
    private CompletableFuture<Suggestions> suggestWarpNames(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        ServerPlayer p = getPlayerOrNull(ctx);
        if (p != null) {
            var warps = DataManager.getInstance().warps.getAllWarps(p.getName().getString());
            for (String n : warps.keySet()) b.suggest(n);
        }
        return b.buildFuture();
    }
}
