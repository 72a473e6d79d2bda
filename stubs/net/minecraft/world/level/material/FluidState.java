// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(0);
    private final int amount;

    public FluidState(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() { return amount <= 0; }
    public int getAmount() { return amount; }
}
