// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    public static final BlockState AIR = new BlockState(false, FluidState.EMPTY);
    private final boolean solid;
    private final FluidState fluidState;

    public BlockState(boolean solid, FluidState fluidState) {
        this.solid = solid;
        this.fluidState = fluidState;
    }

    /**
     * Any non-solid state without fluid counts as air here, where Minecraft reports air only for
     * the air blocks.
     */
    public boolean isAir() { return !solid && fluidState.isEmpty(); }
    public boolean isSolid() { return solid; }
    public FluidState getFluidState() { return fluidState; }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return solid;
    }
}
