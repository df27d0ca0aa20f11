// Stand-in for Mojang Brigadier (not available here): a small working command tree for what this mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    /**
     * Matches only space-separated literal words, whereas real Brigadier also parses typed
     * arguments and records where reading failed.
     */
    public ParseResults<S> parse(String command, S source) {
        CommandNode<S> node = root;
        for (String word : command.trim().split(" +")) {
            CommandNode<S> next = word.isEmpty() ? null : node.getChild(word);
            if (next == null) return new ParseResults<>(new CommandContext<>(source), node, "Unknown or incomplete command: " + command);
            node = next;
        }
        return new ParseResults<>(new CommandContext<>(source), node, node.getCommand() == null ? "Unknown or incomplete command: " + command : null);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw new CommandSyntaxException(parse.getError());
        return parse.getNode().getCommand().run(parse.getContext());
    }
}
