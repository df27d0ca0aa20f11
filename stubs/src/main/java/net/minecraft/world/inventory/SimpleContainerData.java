// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] ints;

    public SimpleContainerData(int count) { ints = new int[count]; }

    @Override public int get(int index) { return ints[index]; }
    @Override public void set(int index, int value) { ints[index] = value; }
    @Override public int getCount() { return ints.length; }
}
