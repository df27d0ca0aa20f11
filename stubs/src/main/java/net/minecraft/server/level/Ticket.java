// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.server.level;

public class Ticket {
    private final TicketType type;

    public Ticket(TicketType type) { this.type = type; }

    public TicketType getType() { return type; }
}
