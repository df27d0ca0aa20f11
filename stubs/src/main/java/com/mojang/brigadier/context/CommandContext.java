// Stand-in for Mojang Brigadier (not available here): a small working command tree for what this mod uses.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }
    public S getSource() { return source; }
}
