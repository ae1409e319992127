// Stand-in for the Paper server API's Action: the host sends right clicks on blocks only.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
