// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.tools;

import java.util.Optional;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class OBB {
    public enum Part { BODY, COLLISION }

    private final Vector3d center;
    private final Vector3d extents;
    private final Quaterniond rotation;
    private final Part part;

    public OBB(Vector3d center, Vector3d extents, Quaterniond rotation, Part part) {
        this.center = center;
        this.extents = extents;
        this.rotation = rotation;
        this.part = part;
    }

    public Vector3d getCenter() { return center; }
    public Vector3d getExtents() { return extents; }
    public Quaterniond getRotation() { return rotation; }
    public Part getPart() { return part; }

    public void setExtents(Vector3d extents) { this.extents.set(extents); }

    public void updateRotation(Quaterniond rotation) { this.rotation.set(rotation); }

    private Vector3d toLocal(double x, double y, double z) {
        Vector3d v = new Vector3d(x - center.x, y - center.y, z - center.z);
        return new Quaterniond(rotation).conjugate().transform(v);
    }

    public boolean contains(Vec3 point) {
        Vector3d p = toLocal(point.x, point.y, point.z);
        return Math.abs(p.x) <= extents.x && Math.abs(p.y) <= extents.y && Math.abs(p.z) <= extents.z;
    }

    public Optional<Vector3d> clip(Vector3d from, Vector3d to) {
        Vector3d a = toLocal(from.x, from.y, from.z);
        Vector3d b = toLocal(to.x, to.y, to.z);
        double[] start = {a.x, a.y, a.z};
        double[] delta = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] half = {extents.x, extents.y, extents.z};
        double tMin = 0.0;
        double tMax = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0e-12) {
                if (start[i] < -half[i] || start[i] > half[i]) return Optional.empty();
            } else {
                double t1 = (-half[i] - start[i]) / delta[i];
                double t2 = (half[i] - start[i]) / delta[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return Optional.empty();
            }
        }
        return Optional.of(new Vector3d(from).lerp(to, tMin));
    }
}
