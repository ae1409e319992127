// Stand-in for the Paper server API's Sign: two sides, the front facing the spot it was placed from.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign implements BlockState {

    private final Location location;
    private final Location facing;
    private final SignSide front = new SignSide();
    private final SignSide back = new SignSide();

    public Sign(Location location, Location facing) {
        this.location = location;
        this.facing = facing;
    }

    /** The side on the half of the world, split at the sign, where the given spot lies. */
    public Side getInteractableSideFor(Location from) {
        double dot = (from.x() - location.x()) * (facing.x() - location.x())
                + (from.z() - location.z()) * (facing.z() - location.z());
        return dot >= 0 ? Side.FRONT : Side.BACK;
    }

    public SignSide getSide(Side side) {
        return side == Side.FRONT ? front : back;
    }
}
