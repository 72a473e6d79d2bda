// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignoreFrozen -> 0f;
    DeltaTracker ONE = ignoreFrozen -> 1f;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);

    static DeltaTracker of(float partialTick) { return ignoreFrozen -> partialTick; }
}
