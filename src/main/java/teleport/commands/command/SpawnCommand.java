/*
 * Teleports the calling player to a spawn point in their current level or in a named one. The
 * target level is resolved first. The spawn position then comes from the player's own respawn
 * setting when that belongs to the level, and otherwise from the level's world spawn. The result
 * passes through TeleportUtils.findSafePosition before the move, and the player keeps their facing
 * direction.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

import teleport.commands.teleport.TeleportUtils;

/**
 * Handles /spawn command.
 */
public class SpawnCommand extends CommandBase {
  
  /**
   * Any source passes the requirement; non-players are turned away in teleportToSpawn. The
   * dimension argument is greedy, so everything after /spawn is taken as one name.
   */
  @Override
  public void register(
      CommandDispatcher<CommandSourceStack> dispatcher,
      CommandBuildContext registryAccess,
      Commands.CommandSelection environment) {
    
    dispatcher.register(
        literal("spawn")
            .requires(s -> true)
            .executes(this::executeSpawn)
            .then(argument("dimension", StringArgumentType.greedyString())
                .suggests(this::suggestDimensions)
                .executes(this::executeSpawnDimension))
    );
  }
  
  private int executeSpawn(CommandContext<CommandSourceStack> ctx) {
    return teleportToSpawn(ctx, null);
  }
  
  private int executeSpawnDimension(CommandContext<CommandSourceStack> ctx) {
    return teleportToSpawn(ctx, StringArgumentType.getString(ctx, "dimension"));
  }
  
  /**
   * Returns 1 after the teleport. It returns 0, and nothing moves, for a non-player source or for
   * a name that is malformed or matches no loaded level.
   */
  private int teleportToSpawn(CommandContext<CommandSourceStack> ctx, String dimName) {
    ServerPlayer player = this.getPlayerOrNull(ctx);
    if (player == null) {
      this.sendError(ctx.getSource(), "Player only!");
      return 0;
    }
    
    ServerLevel world;
    if (dimName != null) {
      Identifier dimId = Identifier.tryParse(dimName);
      world = dimId == null ? null : player.createCommandSourceStack().getServer()
          .getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
      if (world == null) {
        this.sendError(ctx.getSource(), "Dimension not found!");
        return 0;
      }
    } else {
      world = player.level();
    }
    
    // Use the player's respawn point if it lies in the target dimension, else the world spawn
    BlockPos spawnPos = world.getRespawnData().pos();
    // The personal point wins only when its dimension key equals the target level's. A player
    // whose respawn point is in the overworld and who runs /spawn for the nether lands at the
    // nether's world spawn. A null config or null respawn data keeps the world spawn.
    ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();
    if (respawnConfig != null) {
      LevelData.RespawnData respawnData = respawnConfig.respawnData();
      if (respawnData != null && respawnData.dimension().equals(world.dimension())) {
        spawnPos = respawnData.pos();
      }
    }
    
    BlockPos safePos = TeleportUtils.findSafePosition(world, spawnPos);
    // Yaw and pitch are read from the player before the move, so the view direction carries over.
    TeleportUtils.teleportPlayer(player, world, safePos, player.getYRot(), player.getXRot());
    
    this.sendMessage(ctx.getSource(), "Teleported to spawn!");
    return 1;
  }
  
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
