// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import net.minecraft.world.phys.Vec3;

public class DismountInfo {
    private final Vec3 position;

    public DismountInfo(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() { return position; }
}
