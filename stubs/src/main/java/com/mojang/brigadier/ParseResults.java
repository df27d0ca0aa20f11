// Stand-in for Mojang Brigadier (not available here): a small working command tree for what this mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final String error;

    public ParseResults(CommandContext<S> context, CommandNode<S> node, String error) { this.context = context; this.node = node; this.error = error; }
    public CommandContext<S> getContext() { return context; }
    public CommandNode<S> getNode() { return node; }
    public String getError() { return error; }
}
