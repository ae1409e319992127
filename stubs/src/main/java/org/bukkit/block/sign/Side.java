// Stand-in for the Paper server API's sign Side.
package org.bukkit.block.sign;

public enum Side {
    FRONT, BACK
}
