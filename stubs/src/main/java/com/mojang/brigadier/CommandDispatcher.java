// Plain stand-in for Brigadier, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The command tree: parses a typed command along its nodes and runs the last node's command. */
public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    /**
     * A child whose literal matches an existing one is added beside it, not merged into it as in
     * Brigadier.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** A node whose requirement fails for the source is unknown to it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (String word : input.trim().split(" +")) {
            node = child(node.getChildren(), word, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Children are tried in order with no backtracking; Brigadier prefers a matching literal over
     * arguments.
     */
    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.getRequirement().test(source) && child.parse(word, arguments)) {
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
