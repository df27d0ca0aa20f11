// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.Ticket;
import net.minecraft.world.level.saveddata.SavedDataType;

public class TicketStorage {
    public static final SavedDataType<TicketStorage> TYPE = new SavedDataType<>("chunks", TicketStorage::new);
    private final Map<Long, List<Ticket>> tickets = new HashMap<>();

    public List<Ticket> getTickets(long chunk) { return tickets.getOrDefault(chunk, List.of()); }
    /**
     * Only collects tickets: none expire and no chunk gets loaded, unlike Minecraft.
     */
    public void addTicket(long chunk, Ticket ticket) { tickets.computeIfAbsent(chunk, k -> new ArrayList<>()).add(ticket); }
}
