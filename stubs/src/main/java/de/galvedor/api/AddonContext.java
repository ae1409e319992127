// Stand-in for the core plugin's AddonContext: what the core hands an add-on; Host implements it.
package de.galvedor.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;

public interface AddonContext {

    /** The add-on's table of that name; the stand-in keeps rows by id and leaves column aside. */
    Table table(String name, String column);

    /** byDefault true gives the node to every player. */
    void registerPermission(String node, boolean byDefault);

    /** Senders without the permission are refused before the executor runs. */
    void registerCommand(String name, String permission, CommandExecutor executor, String... aliases);

    void registerListener(Listener listener);

    /** config.yml in the data folder, one object until a reload. */
    FileConfiguration config();

    void saveConfig();

    File dataFolder();

    Logger logger();

    /** Runs the task on the main thread. */
    void runSync(Runnable task);
}
