/*
 * Implements /back, which returns a player to the last death location that the death hook stored
 * in DataManager. Both forms of the command lead into teleportBack: the plain form keeps the
 * safety check, and the boolean argument can turn it off. teleportBack resolves the stored
 * dimension identifier to a loaded level, may move the target to a safe position, and then
 * teleports with the saved yaw and pitch.
 */
package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import teleport.commands.config.Config;
import teleport.commands.data.DataManager;
import teleport.commands.teleport.TeleportUtils;

/**
 * /back [disableSafety] - Teleport to last death location
 */
public class BackCommand extends CommandBase {
    
    @Override
    public void register(CommandDispatcher<CommandSourceStack> dispatcher,
                        CommandBuildContext registryAccess,
                        Commands.CommandSelection environment) {
        
        dispatcher.register(
            literal("back")
                .requires(source -> true)
                .executes(this::executeBack)
                .then(argument("disableSafety", BoolArgumentType.bool())
                    .executes(this::executeBackUnsafe))
        );
        
    }
    
    private int executeBack(CommandContext<CommandSourceStack> ctx) {
        return teleportBack(ctx, false);
    }
    
    private int executeBackUnsafe(CommandContext<CommandSourceStack> ctx) {
        // false behaves exactly like plain /back, while true skips the safety search entirely.
        boolean disable = BoolArgumentType.getBool(ctx, "disableSafety");
        return teleportBack(ctx, disable);
    }
    
    private int teleportBack(CommandContext<CommandSourceStack> ctx, boolean disableSafety) {
        ServerPlayer player = getPlayerOrNull(ctx);
        if (player == null) {
            sendError(ctx.getSource(), "Player only!");
            return 0;
        }

        // The lookup uses the UUID string key written on death. The entry is not removed here, so
        // /back can be repeated to the same spot.
        DataManager.BackData.Location loc = DataManager.getInstance().backData
            .deathLocations.get(player.getUUID().toString());
        if (loc == null) {
            sendError(ctx.getSource(), "No back location!");
            return 0;
        }

        Identifier dimId = Identifier.parse(loc.dimension);
        ServerLevel world = player.createCommandSourceStack().getServer()
            .getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
        // Null when the saved dimension is not loaded on this server, so the command stops before
        // teleporting.
        if (world == null) {
            sendError(ctx.getSource(), "Dimension not found!");
            return 0;
        }

        // containing floors each coordinate, so a death at x = -0.5 targets block -1, not 0.
        BlockPos pos = BlockPos.containing(loc.x, loc.y, loc.z);

        if (!disableSafety) {
            Config.CommandSettings settings = Config.getInstance().getCommandSettings("back");
            // The safe position is searched only when the caller did not disable safety and the
            // 'back' config enables it by default. The config can therefore switch safety off, but
            // the argument cannot force it on.
            if (settings.default_safety_check) pos = TeleportUtils.findSafePosition(world, pos);
        }

        // Rotation comes from the saved death, not from where the player is looking now.
        TeleportUtils.teleportPlayer(player, world, pos, loc.yaw, loc.pitch);
        sendMessage(ctx.getSource(), "Teleported back!");

        return 1;
    }
}
