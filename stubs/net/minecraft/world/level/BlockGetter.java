// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default double getBlockFloorHeight(BlockPos pos) {
        if (getBlockState(pos).isSolid()) return 1.0;
        return getBlockState(pos.below()).isSolid() ? 0.0 : Double.NEGATIVE_INFINITY;
    }
}
