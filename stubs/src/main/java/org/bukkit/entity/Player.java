// Stand-in for the Paper server API's Player: the members the kits add-on calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {

    UUID getUniqueId();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();
}
