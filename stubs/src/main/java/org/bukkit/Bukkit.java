// Stand-in for the Paper server API's Bukkit: only the server logger that the kits add-on calls.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

    private Bukkit() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("Server");
    }
}
