// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override public ProblemReporter forChild(String child) { return this; }
        @Override public void report(String problem) {}
    };

    ProblemReporter forChild(String child);
    void report(String problem);
}
