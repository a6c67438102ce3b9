/*
 * Teleports the calling player to the respawn position of the level they are in, keeping their
 * current facing. Both command forms feed one teleport method. Unless the caller passes true, the
 * worldspawn entry of Config decides whether TeleportUtils first moves the target to a safe
 * position.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import teleport.commands.config.Config;
import teleport.commands.teleport.TeleportUtils;

public class WorldSpawnCommand extends CommandBase {

    @Override
    public void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess, Commands.CommandSelection environment) {
        // The boolean is optional: /worldspawn true skips the safety search, while /worldspawn
        // false behaves like the bare command and still follows the config.
        dispatcher.register(literal("worldspawn")
            .requires(s -> true)
            .executes(this::executeWorldSpawn)
            .then(argument("disableSafety", BoolArgumentType.bool())
            .executes(this::executeWorldSpawnUnsafe)));
    }

    private int executeWorldSpawn(CommandContext<CommandSourceStack> ctx) {
        return teleport(ctx, false);
    }

    private int executeWorldSpawnUnsafe(CommandContext<CommandSourceStack> ctx) {
        boolean disable = BoolArgumentType.getBool(ctx, "disableSafety");
        return teleport(ctx, disable);
    }

    private int teleport(CommandContext<CommandSourceStack> ctx, boolean disableSafety) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        ServerLevel world = player.level();
        // The position is read from the level the player stands in, not from a fixed dimension.
        BlockPos spawnPos = world.getRespawnData().pos();

        // The search runs only when the argument does not disable it and default_safety_check in
        // the config is on, which it is by default.
        if (!disableSafety) {
            Config.CommandSettings settings = Config.getInstance().getCommandSettings("worldspawn");
            if (settings.default_safety_check) {
                spawnPos = TeleportUtils.findSafePosition(world, spawnPos);
            }
        }

        TeleportUtils.teleportPlayer(player, world, spawnPos, player.getYRot(), player.getXRot());
        sendMessage(ctx.getSource(), "Teleported to world spawn!");
        return 1;
    }
}
