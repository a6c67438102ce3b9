package teleport.commands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Base class for all teleport commands
 */
public abstract class CommandBase {
    
    /**
     * Register this command
     */
    public abstract void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                   CommandBuildContext registryAccess,
                                   Commands.CommandSelection environment);
    
    // ===== Context Helpers =====
    
    /**
     * Get the player executing the command
     * 
     * @param context Command context
     * @return The server player
     * @throws CommandSyntaxException if executor is not a player
     */
    protected ServerPlayer getPlayer(CommandContext<CommandSourceStack> context) 
            throws CommandSyntaxException {
        // Throws instead of returning null, letting Brigadier report the failure to a non-player
        // source.
        return context.getSource().getPlayerOrException();
    }
    
    /**
     * Get the player executing the command (null if not a player)
     * 
     * @param context Command context
     * @return The server player or null
     */
    protected ServerPlayer getPlayerOrNull(CommandContext<CommandSourceStack> context) {
        // Returns null for console or command-block sources; callers must check before use.
        return context.getSource().getPlayer();
    }
    
    // ===== Message Helpers =====
    
    /**
     * Send success message
     * 
     * @param source Command source
     * @param message Message text
     */
    protected void sendMessage(CommandSourceStack source, String message) {
        // The message is passed as a supplier, and false keeps it from being broadcast to
        // operators.
        source.sendSuccess(() -> Messages.success(message), false);
    }
    
    /**
     * Send info message
     * 
     * @param source Command source
     * @param message Message text
     */
    protected void sendInfo(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Messages.info(message), false);
    }
    
    /**
     * Send error message
     * 
     * @param source Command source
     * @param message Message text
     */
    protected void sendError(CommandSourceStack source, String message) {
        // Failures go only to the source and are never broadcast.
        source.sendFailure(Messages.error(message));
    }
    
    // ===== Command Builder Helpers =====
    
    /**
     * Create a literal command builder
     * 
     * @param name Command name
     * @return Literal builder
     */
    protected LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return Commands.literal(name);
    }
    
    /**
     * Create an argument command builder
     * 
     * @param name Argument name
     * @param type Argument type
     * @return Argument builder
     */
    protected RequiredArgumentBuilder<CommandSourceStack, ?> argument(String name, 
                                                                        ArgumentType<?> type) {
        return Commands.argument(name, type);
    }
    
    // ===== Clickable Components Helpers =====
    
    /**
     * Create accept/deny button components
     * 
     * @param senderName Name of the requester
     * @param senderId UUID of the requester  
     * @param acceptCommand Command to run on accept
     * @param denyCommand Command to run on deny
     * @return Component with Accept and Deny buttons
     */
    protected Component createAcceptDenyButtons(String senderName, 
                                                 UUID senderId,
                                                 String acceptCommand, 
                                                 String denyCommand) {
        // senderId is not passed on; the buttons depend only on the name and the two commands.
        return Messages.acceptDenyButtons(senderName, acceptCommand, denyCommand);
    }
}
