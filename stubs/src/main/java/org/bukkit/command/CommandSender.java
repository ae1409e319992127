// Stand-in for the Paper server API's CommandSender: messages and permission nodes.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String node);
}
