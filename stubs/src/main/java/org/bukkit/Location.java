// Stand-in for the Bukkit API's org.bukkit.Location.
package org.bukkit;

public class Location {

    private final World world;
    private final double x;
    private final double z;

    /**
     * Only x and z are kept: y is dropped, unlike Bukkit's Location, which stores it and offers
     * getY.
     */
    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }
}
