// Stand-in for Better Advancements (not available here): only what this mod uses.
package betteradvancements.common.gui;

public enum BetterAdvancementTabType {
    ABOVE,
    BELOW,
    LEFT,
    RIGHT;

    public static boolean onlyUseAbove;

    public static int getMaxTabs(int width, int height) {
        return onlyUseAbove ? width / 32 : 2 * (width / 32) + 2 * (height / 32);
    }

    /**
     * Always ABOVE in this stub; Better Advancements chooses the side by index.
     */
    public static BetterAdvancementTabType getTabType(int width, int height, int index) {
        return ABOVE;
    }

    public int getX(int index, int width, int height) {
        return 0;
    }

    public int getY(int index, int width, int height) {
        return 0;
    }
}
