// Stand-in for Minecraft's AABB: an axis-aligned box with Minecraft's box math.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    /** Where the segment from→to enters the box through a face; empty when it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] time = {1.0};
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        boolean hit = false;
        if (dx > EPSILON) hit |= clipPoint(time, dx, dy, dz, minX, minY, maxY, minZ, maxZ, from.x, from.y, from.z);
        else if (dx < -EPSILON) hit |= clipPoint(time, dx, dy, dz, maxX, minY, maxY, minZ, maxZ, from.x, from.y, from.z);
        if (dy > EPSILON) hit |= clipPoint(time, dy, dz, dx, minY, minZ, maxZ, minX, maxX, from.y, from.z, from.x);
        else if (dy < -EPSILON) hit |= clipPoint(time, dy, dz, dx, maxY, minZ, maxZ, minX, maxX, from.y, from.z, from.x);
        if (dz > EPSILON) hit |= clipPoint(time, dz, dx, dy, minZ, minX, maxX, minY, maxY, from.z, from.x, from.y);
        else if (dz < -EPSILON) hit |= clipPoint(time, dz, dx, dy, maxZ, minX, maxX, minY, maxY, from.z, from.x, from.y);
        return hit ? Optional.of(from.add(time[0] * dx, time[0] * dy, time[0] * dz)) : Optional.empty();
    }

    private static boolean clipPoint(double[] time, double delta, double deltaB, double deltaC, double plane,
                                     double minB, double maxB, double minC, double maxC, double start, double startB, double startC) {
        double t = (plane - start) / delta;
        double b = startB + t * deltaB;
        double c = startC + t * deltaC;
        if (0.0 < t && t < time[0] && minB - EPSILON < b && b < maxB + EPSILON && minC - EPSILON < c && c < maxC + EPSILON) {
            time[0] = t;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
