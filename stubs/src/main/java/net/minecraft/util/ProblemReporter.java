// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
