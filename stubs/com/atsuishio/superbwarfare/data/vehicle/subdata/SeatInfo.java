// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class SeatInfo {
    private final String transform;
    private final Vec3 position;
    private final float minPitch;
    private final float maxPitch;
    private final boolean banHand;
    private final DismountInfo dismountInfo;
    private final List<String> weapons = new ArrayList<>();

    public SeatInfo(String transform, Vec3 position, float minPitch, float maxPitch, boolean banHand, DismountInfo dismountInfo) {
        this.transform = transform;
        this.position = position;
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
        this.banHand = banHand;
        this.dismountInfo = dismountInfo;
    }

    public String getTransform() { return transform; }
    public Vec3 getPosition() { return position; }
    public float getMinPitch() { return minPitch; }
    public float getMaxPitch() { return maxPitch; }
    public boolean isBanHand() { return banHand; }
    public DismountInfo getDismountInfo() { return dismountInfo; }
    public List<String> getWeapons() { return weapons; }
}
