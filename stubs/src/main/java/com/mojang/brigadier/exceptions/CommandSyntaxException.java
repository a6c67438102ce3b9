package com.mojang.brigadier.exceptions;

/**
 * Replacement for Brigadier's CommandSyntaxException: a command line that could not be parsed or
 * run, with the message that says why.
 */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
