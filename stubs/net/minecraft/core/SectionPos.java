// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int coord) {
        return coord >> 4;
    }

    public static int posToSectionCoord(double coord) {
        return blockToSectionCoord(Mth.floor(coord));
    }
}
