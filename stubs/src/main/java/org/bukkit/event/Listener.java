// Stand-in for the Paper server API's Listener: marks a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
