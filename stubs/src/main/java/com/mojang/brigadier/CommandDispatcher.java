/*
 * Walks a line through the registered tree one word at a time, trying the children whose
 * requirement the source meets. Tab descends the same way.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for Brigadier's CommandDispatcher: holds the command tree, runs command lines
 * through it word by word, and answers Tab.
 */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, unlike Brigadier, whose register returns the built LiteralCommandNode.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Runs the line (without its leading slash) as source and returns the command's result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument: " + reader.getRemaining());
                }
                reader.skip();
            }
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    if (child.parse(reader, arguments) && (!reader.canRead() || reader.peek() == ' ')) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
                reader.setCursor(start);
            }
            if (next == null) {
                if (error != null) throw error;
                String word = reader.getRemaining().split(" ", 2)[0];
                if (node == root) throw new CommandSyntaxException("Unknown command: " + word);
                throw new CommandSyntaxException("Incorrect argument for command: " + reader.getRemaining());
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * What Tab offers for the last word of input, the line typed up to the cursor.
     */
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes the raw text and answers directly, unlike Brigadier, which takes ParseResults and
        // returns a CompletableFuture.
        List<String> result = new ArrayList<>();
        complete(root, new StringReader(input), new HashMap<>(), source, result);
        return new Suggestions(result);
    }

    private void complete(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments,
                          S source, List<String> result) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            reader.setCursor(start);
            boolean parsed;
            try {
                parsed = child.parse(reader, arguments);
            } catch (CommandSyntaxException e) {
                parsed = false;
            }
            if (parsed && reader.canRead() && reader.peek() == ' ') {
                reader.skip();
                complete(child, reader, new HashMap<>(arguments), source, result);
            } else if (!parsed || !reader.canRead()) {
                // This child would take the last word: it offers what may stand there.
                CommandContext<S> context = new CommandContext<>(source, arguments);
                SuggestionsBuilder builder = new SuggestionsBuilder(reader.getString(), start);
                result.addAll(child.listSuggestions(context, builder).join().getList());
            }
        }
    }
}
