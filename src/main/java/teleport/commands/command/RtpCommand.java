/*
 * Registers /rtp and /wild, which both send the calling player to a random spot through
 * RtpSearchManager.start. Each command reads its own entry from the shared Config and falls back
 * to built-in distances when that entry is not an RTP or wild settings object. Only /wild accepts
 * a dimension; /rtp always searches the player's current level. The reply goes out as soon as the
 * search has been started, so the command result does not show whether a spot is later found.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import teleport.commands.config.Config;
import teleport.commands.teleport.RtpSearchManager;

/**
 * Handles /rtp and /wild commands.
 */
public class RtpCommand extends CommandBase {
  
  /**
   * The requirement admits every source, so non-player sources reach the handlers, which then
   * reject them. The greedy dimension argument takes the rest of the line, spaces included, and
   * leaves checking it to teleportRandom.
   */
  @Override
  public void register(
      CommandDispatcher<CommandSourceStack> dispatcher,
      CommandBuildContext registryAccess,
      Commands.CommandSelection environment) {
    
    // /rtp - single word
    dispatcher.register(
        literal("rtp")
            .requires(s -> true)
            .executes(this::executeRtp)
    );
    
    // /wild [dimension] - separate command
    dispatcher.register(
        literal("wild")
            .requires(s -> true)
            .executes(this::executeWild)
            .then(argument("dimension", StringArgumentType.greedyString())
                .suggests(this::suggestDimensions)
                .executes(this::executeWildDimension))
    );
  }
  
  private int executeRtp(CommandContext<CommandSourceStack> ctx) {
    return teleportRandom(ctx, "rtp", null);
  }
  
  private int executeWild(CommandContext<CommandSourceStack> ctx) {
    return teleportRandom(ctx, "wild", null);
  }
  
  private int executeWildDimension(CommandContext<CommandSourceStack> ctx) {
    return teleportRandom(ctx, "wild", StringArgumentType.getString(ctx, "dimension"));
  }
  
  /**
   * Returns 1 once a search is started, and 0 for a non-player source or an unknown dimension.
   * dimName is null when no dimension argument was typed.
   */
  private int teleportRandom(CommandContext<CommandSourceStack> ctx, String command, String dimName) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    // The command name is the config key, so /rtp and /wild can carry different ranges and
    // safe-mode flags.
    Config.CommandSettings settings = Config.getInstance().getCommandSettings(command);
    
    // These defaults stay when the settings are null or of another class, since instanceof is
    // false in both cases; a missing wild entry, for example, gives a 1000 to 5000 search with
    // safe mode on.
    int minDist = 1000, maxDist = 5000;
    boolean safeMode = true;
    
    if (settings instanceof Config.RtpSettings rtp) {
      minDist = rtp.min_distance;
      maxDist = rtp.max_distance;
      safeMode = rtp.safe_mode;
    } else if (settings instanceof Config.WildSettings wild) {
      minDist = wild.min_distance;
      maxDist = wild.max_distance;
      safeMode = wild.safe_mode;
    }
    
    ServerLevel world = player.level();
    if (dimName != null) {
      // A malformed name, like a well-formed one that matches no loaded level, gets the
      // "Dimension not found" reply.
      Identifier dimId = Identifier.tryParse(dimName);
      ServerLevel targetWorld = dimId == null ? null : player.createCommandSourceStack().getServer()
          .getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
      if (targetWorld == null) {
        this.sendError(ctx.getSource(), "Dimension not found!");
        return 0;
      }
      world = targetWorld;
    }
    
    RtpSearchManager.start(player, world, minDist, maxDist, safeMode);
    
    this.sendInfo(ctx.getSource(), "Searching for a location...");
    return 1;
  }
  
  /**
   * Suggests the identifier string of every loaded level, filtered against the typed text; a
   * non-player source gets an empty suggestion list.
   */
  private CompletableFuture<Suggestions> suggestDimensions(
      CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
    ServerPlayer p = this.getPlayerOrNull(ctx);
    if (p != null) {
      List<String> dims = p.createCommandSourceStack().getServer().levelKeys().stream()
          .map(k -> k.identifier().toString()).toList();
      return SharedSuggestionProvider.suggest(dims, b);
    }
    return b.buildFuture();
  }
}
