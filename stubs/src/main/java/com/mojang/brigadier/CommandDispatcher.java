// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a typed line.
// Words are split on spaces; a literal matching the next word wins over an argument; a node whose
// requirement fails is unknown to that source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Brigadier reads input with a StringReader, so an argument type may take several words or
        // a quoted string. This stub splits on spaces, hands each argument exactly one word, and
        // has no redirects or forks.
        Command<S> command = parse(roots, input.trim().split(" +"), 0, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, String[] words, int index, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(words[index]) && node.getRequirement().test(source)) {
                return walk(node, words, index, source, arguments);
            }
        }
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (node instanceof RequiredArgumentBuilder<?, ?> argument && node.getRequirement().test(source)) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(words[index]));
                    return walk(node, words, index, source, arguments);
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error;
    }

    private Command<S> walk(ArgumentBuilder<S, ?> node, String[] words, int index, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index + 1 < words.length) {
            return parse(node.getArguments(), words, index + 1, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand();
    }
}
