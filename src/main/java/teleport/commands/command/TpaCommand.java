/*
 * Handles teleport requests between players. /tpa and /tpahere store a request from the sender to
 * the target in the shared DataManager tpaData. They then start a cooldown for the sender and send
 * the target a message that carries the accept and deny commands. /tpaaccept and /tpadeny later
 * look that request up, remove it, and either move one player or only notify. Requests are
 * addressed by the target's and the sender's UUIDs, while the accept and deny forms find the
 * sender by current online name. Every handler returns 1 on success and 0 on any rejection.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import teleport.commands.TeleportCommands;
import teleport.commands.data.DataManager;
import teleport.commands.teleport.TeleportUtils;

/**
 * Handles all /tpa* commands.
 */
public class TpaCommand extends CommandBase {
  
  /**
   * Length of the request cooldown. setCooldown turns it into an absolute expiry time in
   * milliseconds, so a request sent at 1,000,000 ms blocks further requests until the clock passes
   * 1,010,000 ms.
   */
  private static final int COOLDOWN_SECONDS = 10;
  
  /**
   * The tpa and tpahere targets are parsed as players by the entity argument. The accept and deny
   * forms take a plain word that is resolved by name when the command runs. Without an argument,
   * accept and deny act on the first pending request found for the caller.
   */
  @Override
  public void register(
      CommandDispatcher<CommandSourceStack> dispatcher,
      CommandBuildContext registryAccess,
      Commands.CommandSelection environment) {
    
    // /tpa <player>
    dispatcher.register(
        literal("tpa")
            .requires(s -> true)
            .then(argument("player", EntityArgument.player())
                .executes(this::executeTpa))
    );
    
    // /tpahere <player>
    dispatcher.register(
        literal("tpahere")
            .requires(s -> true)
            .then(argument("player", EntityArgument.player())
                .executes(this::executeTpaHere))
    );
    
    // /tpaaccept [player]
    dispatcher.register(
        literal("tpaaccept")
            .requires(s -> true)
            .executes(this::executeTpaAccept)
            .then(argument("player", StringArgumentType.word())
                .suggests(this::suggestPending)
                .executes(this::executeTpaAcceptPlayer))
    );
    
    // /tpadeny [player]
    dispatcher.register(
        literal("tpadeny")
            .requires(s -> true)
            .executes(this::executeTpaDeny)
            .then(argument("player", StringArgumentType.word())
                .suggests(this::suggestPending)
                .executes(this::executeTpaDenyPlayer))
    );
  }
  
  private int executeTpa(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    ServerPlayer target;
    try {
      target = EntityArgument.getPlayer(ctx, "player");
    } catch (CommandSyntaxException e) {
      this.sendError(ctx.getSource(), "Player not found!");
      TeleportCommands.LOGGER.warn("[Teleport] /tpa failed: {}", e.getMessage());
      return 0;
    }
    
    // Self-requests are refused before the cooldown check. The cooldown is set only after a
    // request is stored, so a rejected attempt never starts it.
    if (target == player) {
      this.sendError(ctx.getSource(), "Cannot tpa to yourself!");
      return 0;
    }
    
    // The cooldown map is shared by /tpa and /tpahere, so sending either one blocks both for the
    // cooldown period.
    if (this.isOnCooldown(player)) {
      this.sendError(ctx.getSource(), "Wait before sending another request!");
      return 0;
    }
    
    TeleportCommands.LOGGER.info("[Teleport] TPA request: {} -> {}", 
        player.getName().getString(), target.getName().getString());
    
    DataManager.TpaData.TpaRequest req = new DataManager.TpaData.TpaRequest(
        player.getUUID(),
        target.getUUID(),
        DataManager.TpaData.TpaRequest.Type.TPA
    );
    
    DataManager.getInstance().tpaData.addRequest(req);
    this.setCooldown(player);
    
    // Both commands name the sender, because /tpaaccept and /tpadeny resolve the request through
    // the sender's name. The boolean is true here and false in executeTpaHere, the only difference
    // between the two messages.
    Component msg = Messages.tpaRequest(
        player.getName().getString(),
        true,
        "/tpaaccept " + player.getName().getString(),
        "/tpadeny " + player.getName().getString()
    );
    
    target.sendSystemMessage(msg, false);
    this.sendMessage(ctx.getSource(), "Request sent to " + target.getName().getString());
    return 1;
  }
  
  private int executeTpaHere(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    ServerPlayer target;
    try {
      target = EntityArgument.getPlayer(ctx, "player");
    } catch (CommandSyntaxException e) {
      this.sendError(ctx.getSource(), "Player not found!");
      TeleportCommands.LOGGER.warn("[Teleport] /tpahere failed: {}", e.getMessage());
      return 0;
    }
    
    if (target == player) {
      this.sendError(ctx.getSource(), "Cannot tpahere to yourself!");
      return 0;
    }
    
    if (this.isOnCooldown(player)) {
      this.sendError(ctx.getSource(), "Wait before sending another request!");
      return 0;
    }
    
    TeleportCommands.LOGGER.info("[Teleport] TPAHERE request: {} -> {}", 
        player.getName().getString(), target.getName().getString());
    
    // Same flow as executeTpa except for the TP_HERE type, which makes the target the one who
    // moves on acceptance.
    DataManager.TpaData.TpaRequest req = new DataManager.TpaData.TpaRequest(
        player.getUUID(),
        target.getUUID(),
        DataManager.TpaData.TpaRequest.Type.TP_HERE
    );
    
    DataManager.getInstance().tpaData.addRequest(req);
    this.setCooldown(player);
    
    Component msg = Messages.tpaRequest(
        player.getName().getString(),
        false,
        "/tpaaccept " + player.getName().getString(),
        "/tpadeny " + player.getName().getString()
    );
    
    target.sendSystemMessage(msg, false);
    this.sendMessage(ctx.getSource(), "Request sent to " + target.getName().getString());
    return 1;
  }
  
  private int executeTpaAccept(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    DataManager.TpaData.TpaRequest req = this.findFirstRequest(player);
    if (req == null) {
      this.sendError(ctx.getSource(), "No pending requests!");
      return 0;
    }
    
    return this.processAccept(player, req);
  }
  
  private int executeTpaAcceptPlayer(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    String senderName = StringArgumentType.getString(ctx, "player");
    // The sender must be online to be resolved by name, so a request from a player who has since
    // left reports "Player not found" rather than "No request".
    ServerPlayer sender = ctx.getSource().getServer().getPlayerList().getPlayerByName(senderName);
    if (sender == null) {
      this.sendError(ctx.getSource(), "Player not found!");
      return 0;
    }
    
    // Lookups pass the accepting player's UUID first and the sender's second, the same order
    // processAccept and processDeny use for removal.
    DataManager.TpaData.TpaRequest req = DataManager.getInstance().tpaData.getRequest(player.getUUID(), sender.getUUID());
    if (req == null) {
      this.sendError(ctx.getSource(), "No request from " + senderName);
      return 0;
    }
    
    return this.processAccept(player, req);
  }
  
  /**
   * The sender is looked up again from the stored UUID, because the argument-free accept has only
   * the request. If the sender is offline, the method returns before removal and the request stays
   * pending. Otherwise the request is removed before the teleport, and any type other than TPA is
   * handled as a tpahere.
   */
  private int processAccept(ServerPlayer target, DataManager.TpaData.TpaRequest req) {
    ServerPlayer sender = target.createCommandSourceStack().getServer().getPlayerList().getPlayer(req.getSender());
    if (sender == null) {
      this.sendError(target.createCommandSourceStack(), "Sender no longer online!");
      return 0;
    }
    
    DataManager.getInstance().tpaData.removeRequest(target.getUUID(), req.getSender());
    
    TeleportCommands.LOGGER.info("[Teleport] TPA accepted: {} accepted request from {}", 
        target.getName().getString(), sender.getName().getString());
    
    // Teleport
    if (req.type == DataManager.TpaData.TpaRequest.Type.TPA) {
      // /tpa - sender goes to target
      TeleportUtils.teleportPlayer(
          sender,
          target.level(),
          target.blockPosition(),
          sender.getYRot(),
          sender.getXRot()
      );
      // In each branch only the player who was moved receives a message.
      this.sendMessage(sender.createCommandSourceStack(), target.getName().getString() + " accepted your request!");
    } else {
      // /tpahere - target comes to sender
      TeleportUtils.teleportPlayer(
          target,
          sender.level(),
          sender.blockPosition(),
          target.getYRot(),
          target.getXRot()
      );
      this.sendMessage(target.createCommandSourceStack(), "Teleported to " + sender.getName().getString());
    }
    
    return 1;
  }
  
  private int executeTpaDeny(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    DataManager.TpaData.TpaRequest req = this.findFirstRequest(player);
    if (req == null) {
      this.sendError(ctx.getSource(), "No pending requests!");
      return 0;
    }
    
    return this.processDeny(player, req);
  }
  
  private int executeTpaDenyPlayer(CommandContext<CommandSourceStack> ctx) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    String senderName = StringArgumentType.getString(ctx, "player");
    ServerPlayer sender = ctx.getSource().getServer().getPlayerList().getPlayerByName(senderName);
    if (sender == null) {
      this.sendError(ctx.getSource(), "Player not found!");
      return 0;
    }
    
    DataManager.TpaData.TpaRequest req = DataManager.getInstance().tpaData.getRequest(player.getUUID(), sender.getUUID());
    if (req == null) {
      this.sendError(ctx.getSource(), "No request from " + senderName);
      return 0;
    }
    
    return this.processDeny(player, req);
  }
  
  /**
   * Deny removes the request whether or not the sender is still online. The sender is told only if
   * online, and the denying player always gets a confirmation.
   */
  private int processDeny(ServerPlayer target, DataManager.TpaData.TpaRequest req) {
    DataManager.getInstance().tpaData.removeRequest(target.getUUID(), req.getSender());
    
    TeleportCommands.LOGGER.info("[Teleport] TPA denied by {}", target.getName().getString());
    
    ServerPlayer sender = target.createCommandSourceStack().getServer().getPlayerList().getPlayer(req.getSender());
    if (sender != null) {
      this.sendMessage(sender.createCommandSourceStack(), target.getName().getString() + " denied your request!");
    }
    
    this.sendMessage(target.createCommandSourceStack(), "Request denied!");
    return 1;
  }
  
  /**
   * Scans every stored request and returns the first whose target is this player, in the map's
   * iteration order; null means none are pending.
   */
  private DataManager.TpaData.TpaRequest findFirstRequest(ServerPlayer player) {
    UUID targetId = player.getUUID();
    for (DataManager.TpaData.TpaRequest req : DataManager.getInstance().tpaData.requests.values()) {
      if (req.getTarget().equals(targetId)) {
        return req;
      }
    }
    return null;
  }
  
  private boolean isOnCooldown(ServerPlayer player) {
    // Cooldowns are keyed by the UUID string, and a missing entry means no cooldown. The
    // comparison is strict, so at exactly the expiry millisecond the player may send again.
    Long cooldown = DataManager.getInstance().tpaData.cooldowns.get(player.getUUID().toString());
    return cooldown != null && cooldown > System.currentTimeMillis();
  }
  
  private void setCooldown(ServerPlayer player) {
    DataManager.getInstance().tpaData.cooldowns.put(
        player.getUUID().toString(),
        System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(COOLDOWN_SECONDS)
    );
  }
  
  /**
   * Offers the names of online players who have a request pending to the caller. Requests from
   * offline senders are left out, matching what the name-based accept and deny forms can resolve.
   */
  private CompletableFuture<Suggestions> suggestPending(
      CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
    ServerPlayer p = this.getPlayerOrNull(ctx);
    if (p != null) {
      for (DataManager.TpaData.TpaRequest req : DataManager.getInstance().tpaData.requests.values()) {
        if (req.getTarget().equals(p.getUUID())) {
          ServerPlayer sender = p.createCommandSourceStack().getServer().getPlayerList().getPlayer(req.getSender());
          if (sender != null) {
            b.suggest(sender.getName().getString());
          }
        }
      }
    }
    return b.buildFuture();
  }
}
