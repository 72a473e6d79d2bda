// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import com.atsuishio.superbwarfare.tools.OBB;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class OBBInfo {
    private final String transform;
    private final Vec3 position;
    private final Vec3 size;
    private final OBB.Part part;
    private final OBB obb;

    public OBBInfo(String transform, Vec3 position, Vec3 size, OBB.Part part) {
        this.transform = transform;
        this.position = position;
        this.size = size;
        this.part = part;
        this.obb = new OBB(new Vector3d(position.x, position.y, position.z), new Vector3d(size.x, size.y, size.z), new Quaterniond(), part);
    }

    public String getTransform() { return transform; }
    public Vec3 getPosition() { return position; }
    public Vec3 getSize() { return size; }
    public OBB.Part getPart() { return part; }
    public OBB getOBB() { return obb; }
}
