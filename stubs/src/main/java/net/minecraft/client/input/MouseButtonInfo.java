// Stand-in for Minecraft 26.3 (not available here): only what this mod uses.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
