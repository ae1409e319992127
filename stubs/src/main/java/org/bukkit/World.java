// Stand-in for the Paper server API's World: only dropping an item, which the host prints.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {

    void dropItemNaturally(Location location, ItemStack item);
}
