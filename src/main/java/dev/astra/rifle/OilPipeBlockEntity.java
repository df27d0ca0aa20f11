/*
 * Pumps oil from a nearby fluid body into a one-slot buffer and passes units from pipe to pipe. A
 * breadth-first scan, spread over ticks by a per-call budget, floods through connected oil cells
 * inside a fixed box around the pipe and queues the oil sources it finds. On every eighth tick the
 * server tick first tries to forward one buffered unit, upward or toward the nearest outlet. It
 * then removes the highest queued source block and adds one unit to the buffer. Queued sources,
 * scan progress and the owner's pending credit are saved and come back as roots of a fresh scan.
 */
package dev.astra.rifle;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** 在附近范围内泛洪搜索石油源方块，逐格抽入单格缓存，并向上或沿最近出口方向传给相邻油管。 */
public final class OilPipeBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * BUDGET caps the positions examined per scan call and the sources tried per pump. LIMIT caps
     * the distinct positions visited before a scan is dropped as too large.
     */
    private static final int BUDGET = 256, LIMIT = 65_536;
    private static final net.minecraft.core.Direction[] DIRECTIONS = net.minecraft.core.Direction.values();
    private final NonNullList<ItemStack> inventory = NonNullList.withSize(1, ItemStack.EMPTY);
    private final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
    private final HashSet<BlockPos> visited = new HashSet<>();
    /**
     * The highest Y comes out first, with ties broken by packed position, so a pool is drained
     * from the top down.
     */
    private final PriorityQueue<BlockPos> sources = new PriorityQueue<>(Comparator.comparingInt(BlockPos::getY).reversed().thenComparingLong(BlockPos::asLong));
    /**
     * Lowest oil source seen so far. A lower source replaces it, and so does any source once this
     * one is loaded and no longer oil; when set, it is a root of every new scan.
     */
    private BlockPos seed;
    private boolean scanning;
    private boolean blockedBoundary;
    private boolean tooLarge;
    private int retry;
    /**
     * Game tick and count of units this pipe last received, so units that arrived in the current
     * tick are not forwarded again in that same tick.
     */
    private long receivedTick = Long.MIN_VALUE;
    private int receivedCount;
    private static final int ROUTE_LIMIT = 512;
    private java.util.UUID owner;
    /**
     * Units pumped but not yet reported to the owner, capped at 64 and reset whenever the owner
     * changes.
     */
    private int pendingOilCredit;

    public void setOwner(java.util.UUID owner) {
        this.owner = owner;
        pendingOilCredit = 0;
        setChanged();
    }

    private final java.util.ArrayList<BlockPos> restartRoots = new java.util.ArrayList<>();

    public OilPipeBlockEntity(BlockPos pos, BlockState state) {
        super(OilTransport.BE, pos, state);
    }

    private boolean oil(BlockPos p) {
        return Oil.STILL.isSame(level.getFluidState(p).getType());
    }

    private boolean source(BlockPos p) {
        return level.getFluidState(p).isSource();
    }

    /**
     * Inside a box of 31 by 63 by 31 blocks centred on the pipe; the long casts keep the
     * subtractions from overflowing at extreme coordinates.
     */
    private boolean local(BlockPos p) {
        return Math.abs((long) p.getX() - worldPosition.getX()) <= 15 && Math.abs((long) p.getZ() - worldPosition.getZ()) <= 15
                && Math.abs((long) p.getY() - worldPosition.getY()) <= 31;
    }

    /**
     * Old sources are copied into the frontier before sources is cleared, so known pools are
     * rescanned. The pipe's six neighbours are always added, so a scan can start even without a
     * seed.
     */
    private void begin() {
        frontier.clear();
        frontier.addAll(sources);
        visited.clear();
        sources.clear();
        blockedBoundary = tooLarge = false;
        scanning = true;
        if (seed != null) frontier.add(seed);
        frontier.addAll(restartRoots);
        restartRoots.clear();
        for (var d : DIRECTIONS) frontier.add(worldPosition.relative(d));
    }

    private void scan() {
        for (int i = 0; i < BUDGET && !frontier.isEmpty(); i++) {
            BlockPos p = frontier.removeFirst();
            if (!local(p) || !visited.add(p)) continue;
            // Past LIMIT the whole scan is discarded, including any sources found, and a restart
            // waits 100 ticks.
            if (visited.size() > LIMIT) {
                tooLarge = true;
                frontier.clear();
                sources.clear();
                scanning = false;
                retry = 100;
                return;
            }
            // Unloaded cells are not expanded, and the flag makes a scan that found no source
            // restart later instead of stopping.
            if (!level.hasChunkAt(p)) {
                blockedBoundary = true;
                continue;
            }
            // Only oil cells are expanded, so the flood stays inside the oil body that touches the
            // starting points.
            if (!oil(p)) continue;
            if (source(p)) {
                sources.add(p);
                // Example: with the seed at y 40, a new source at y 35 becomes the seed; a higher
                // source replaces it only if the old seed is loaded and no longer oil.
                if (seed == null || p.getY() < seed.getY() || level.hasChunkAt(seed) && !oil(seed)) {
                    seed = p;
                    setChanged();
                }
            }
            for (var d : DIRECTIONS) {
                BlockPos next = p.relative(d);
                if (!visited.contains(next)) frontier.addLast(next);
            }
        }
        if (frontier.isEmpty()) {
            scanning = false;
            if (blockedBoundary) retry = 100;
        }
    }

    /**
     * Breadth-first search through horizontally adjacent pipes. It returns the hop count to the
     * nearest pipe that has a non-full pipe above it or a hopper below it, or Integer.MAX_VALUE if
     * none is reached before more than ROUTE_LIMIT positions are recorded. A start pipe on a
     * hopper gives 0, and an outlet four pipes east gives 4.
     */
    private int outletDistance(BlockPos start) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashMap<BlockPos, Integer> distance = new HashMap<>();
        queue.add(start);
        distance.put(start, 0);
        while (!queue.isEmpty() && distance.size() <= ROUTE_LIMIT) {
            BlockPos p = queue.removeFirst();
            int n = distance.get(p);
            if (!level.hasChunkAt(p)) continue;
            if (level.hasChunkAt(p.above()) && level.getBlockEntity(p.above()) instanceof OilPipeBlockEntity upper && upper.getItem(0).getCount() < 64) return n;
            if (level.hasChunkAt(p.below()) && level.getBlockEntity(p.below()) instanceof net.minecraft.world.level.block.entity.HopperBlockEntity) return n;
            for (var d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                BlockPos next = p.relative(d);
                if (!distance.containsKey(next) && level.hasChunkAt(next) && level.getBlockEntity(next) instanceof OilPipeBlockEntity) {
                    distance.put(next, n + 1); queue.add(next);
                }
            }
        }
        return Integer.MAX_VALUE;
    }
    /**
     * Moves one unit into a loaded, non-full pipe whose buffer is empty or holds raw oil, and
     * returns whether it moved. The receiver's per-tick counter is reset on a new tick before it
     * is increased.
     */
    private boolean sendTo(BlockPos target) {
        if (!level.hasChunkAt(target) || !(level.getBlockEntity(target) instanceof OilPipeBlockEntity other) || other.getItem(0).getCount() >= 64) return false;
        if (!other.getItem(0).isEmpty() && !OilTransport.isRaw(other.getItem(0))) return false;
        ItemStack unit = removeItem(0, 1);
        if (other.getItem(0).isEmpty()) other.inventory.set(0, unit); else other.getItem(0).grow(1);
        if (other.receivedTick != level.getGameTime()) { other.receivedTick = level.getGameTime(); other.receivedCount = 0; }
        other.receivedCount++;
        other.setChanged();
        return true;
    }

    private void transport() {
        // Nothing moves if the buffer is not raw oil or if every unit in it arrived this tick. For
        // example, a pipe holding one unit received this tick keeps it, so a unit advances at most
        // one segment per cycle whatever order the pipes tick in.
        if (!OilTransport.isRaw(getItem(0)) || receivedTick == level.getGameTime() && getItem(0).getCount() <= receivedCount) return;
        if (sendTo(worldPosition.above())) return;

        // 上方无法接收时，把一格交给离出口（上方未满的油管或下方漏斗）更近的水平相邻油管。
        int own = outletDistance(worldPosition);
        // Zero means this pipe is itself an outlet, so the unit stays here, for example for a
        // hopper below to pull it; MAX_VALUE means no outlet can be reached.
        if (own == 0 || own == Integer.MAX_VALUE) return;
        BlockPos best = null;
        int distance = own;
        // Only a strictly shorter route is taken, and among equally short ones the first in
        // horizontal direction order wins.
        for (var d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            BlockPos p = worldPosition.relative(d);
            if (!level.hasChunkAt(p) || !(level.getBlockEntity(p) instanceof OilPipeBlockEntity other) || other.getItem(0).getCount() >= 64) continue;
            int n = outletDistance(p);
            if (n < distance) { best = p; distance = n; }
        }
        if (best != null) sendTo(best);
    }


    public static void tick(Level world, BlockPos pos, BlockState state, OilPipeBlockEntity pipe) {
        // Credit is reported every 20 ticks, and only while the owner is online and not
        // spectating; otherwise it stays pending.
        if (pipe.owner != null && pipe.pendingOilCredit > 0 && world.getGameTime() % 20L == 0L) {
            net.minecraft.server.level.ServerPlayer player = ((net.minecraft.server.level.ServerLevel) world).getServer().getPlayerList().getPlayer(pipe.owner);
            if (player != null && !player.isSpectator()) {
                TechnologyAdvancements.oilExtracted(player, pipe.pendingOilCredit);
                pipe.pendingOilCredit = 0;
                pipe.setChanged();
            }
        }
        // Forwarding runs before the retry check, so it keeps going while scanning and pumping
        // wait.
        if (world.getGameTime() % 8L == 0L && !world.hasNeighborSignal(pos)) pipe.transport();
        if (pipe.retry > 0) { pipe.retry--; return; }
        if (pipe.visited.isEmpty()) pipe.begin();
        // 扫描中一旦找到源即可抽取；扫描受阻（区块未加载或范围过大）且无源可抽时重新扫描。
        if (pipe.scanning && pipe.sources.size() < 1024) { pipe.scan(); if (pipe.sources.isEmpty()) return; }
        // A scan that found nothing and was cut short by unloaded chunks or the size limit
        // restarts from its roots.
        if ((pipe.blockedBoundary || pipe.tooLarge) && pipe.sources.isEmpty()) { pipe.begin(); return; }
        // When the scan is complete and found nothing, the pipe waits 100 ticks; clearing visited
        // then makes the following tick begin a new scan.
        if (pipe.sources.isEmpty()) { if (pipe.scanning) return; pipe.retry = 100; pipe.visited.clear(); return; }
        // 每 8 刻、未被红石暂停且缓存未满时，抽取最高处的一格源方块。
        if (world.getGameTime() % 8L != 0L || world.hasNeighborSignal(pos) || pipe.getItem(0).getCount() >= 64) return;
        for (int i = 0; i < BUDGET && !pipe.sources.isEmpty(); i++) {
            BlockPos p = pipe.sources.peek();
            // The source is peeked rather than polled, so an unloaded one stays queued until after
            // the 100-tick wait.
            if (!world.hasChunkAt(p)) { pipe.blockedBoundary = true; pipe.retry = 100; return; }
            pipe.sources.poll();
            if (!pipe.source(p) || !pipe.oil(p)) continue;
            // Flag 3 notifies neighbours and clients; if the block cannot be replaced, the source
            // is already dequeued and no unit is added.
            if (!world.setBlock(p, Blocks.AIR.defaultBlockState(), 3)) return;
            if (pipe.inventory.get(0).isEmpty()) pipe.inventory.set(0, new ItemStack(OilTransport.RAW)); else pipe.inventory.get(0).grow(1);
            if (pipe.owner != null) pipe.pendingOilCredit = Math.min(64, pipe.pendingOilCredit + 1);
            pipe.setChanged();
            net.minecraft.server.level.ServerLevel sw = (net.minecraft.server.level.ServerLevel) world;
            sw.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, pos.getX()+0.5, pos.getY()+1, pos.getZ()+0.5, 2, 0.1, 0.05, 0.1, 0.005);
            if (world.getGameTime() % 40L == 0L) world.playSound(null, pos, net.minecraft.sounds.SoundEvents.PISTON_CONTRACT, net.minecraft.sounds.SoundSource.BLOCKS, 0.15F, 0.7F);
            return;
        }
    }

    public int remaining() {
        return (int) sources.stream().filter(p -> level.hasChunkAt(p) && oil(p) && source(p)).count();
    }

    public Component status() {
        return Component.translatable("message.yueyue.oil_pipe." +
                (getItem(0).getCount() >= 64 ? "full" : level.hasNeighborSignal(worldPosition) ? "paused" :
                        tooLarge ? "limit" : blockedBoundary && sources.isEmpty() ? "unloaded" :
                        !getItem(0).isEmpty() ? "transporting" : scanning && sources.isEmpty() ? "scanning" :
                        sources.isEmpty() ? "empty" : "pumping"));
    }

    /**
     * A single slot that units enter only by pumping or through sendTo, because canPlaceItem and
     * canPlaceItemThroughFace refuse everything. Only raw oil can be taken out through a face,
     * such as by a hopper below.
     */
    @Override public int getContainerSize(){return 1;} @Override public boolean isEmpty(){return inventory.get(0).isEmpty();}
    @Override public ItemStack getItem(int slot){return inventory.get(slot);} @Override public ItemStack removeItem(int slot,int count){var s=ContainerHelper.removeItem(inventory,slot,count);if(!s.isEmpty())setChanged();return s;}
    @Override public ItemStack removeItemNoUpdate(int slot){var s=ContainerHelper.takeItem(inventory,slot);setChanged();return s;} @Override public void setItem(int slot,ItemStack stack){inventory.set(slot,stack);setChanged();}
    @Override public void clearContent(){inventory.clear();setChanged();} @Override public boolean stillValid(Player player){return false;}
    @Override public boolean canPlaceItem(int slot,ItemStack stack){return false;} @Override public int[] getSlotsForFace(net.minecraft.core.Direction side){return new int[]{0};}
    @Override public boolean canPlaceItemThroughFace(int slot,ItemStack stack,net.minecraft.core.Direction side){return false;}
    @Override public boolean canTakeItemThroughFace(int slot,ItemStack stack,net.minecraft.core.Direction side){return OilTransport.isRaw(stack);}
    @Override protected void saveAdditional(ValueOutput view) {
        super.saveAdditional(view);
        ContainerHelper.saveAllItems(view, inventory);
        if (owner != null) view.putString("OilOwner", owner.toString());
        view.putInt("PendingOilCredit", pendingOilCredit);
        if (seed != null) view.putLong("OilSeed", seed.asLong());
        // Queued sources, pending restart roots and, during a scan, the frontier all go into one
        // list, which loading turns into restart roots.
        var roots = view.list("OilSources", BlockPos.CODEC);
        for (BlockPos p : sources) roots.add(p);
        for (BlockPos p : restartRoots) roots.add(p);
        if (scanning) for (BlockPos p : frontier) roots.add(p);
    }

    @Override protected void loadAdditional(ValueInput view) {
        super.loadAdditional(view); inventory.clear(); ContainerHelper.loadAllItems(view, inventory);
        try { owner = java.util.UUID.fromString(view.getStringOr("OilOwner", "")); } catch (IllegalArgumentException ex) { owner = null; }
        pendingOilCredit = net.minecraft.util.Mth.clamp(view.getIntOr("PendingOilCredit", 0), 0, 64);
        // All scan state is dropped; with visited empty, the first tick after loading begins a
        // scan from the seed and the saved positions, keeping at most LIMIT of them.
        seed = view.getLong("OilSeed").map(BlockPos::of).orElse(null); visited.clear(); sources.clear(); frontier.clear(); restartRoots.clear();
        for (BlockPos p : view.listOrEmpty("OilSources", BlockPos.CODEC)) if (restartRoots.size() < LIMIT) restartRoots.add(p);
        scanning = false; retry = 0;
    }
}
