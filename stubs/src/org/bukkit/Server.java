// Stands in for the server API's server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	Player getPlayer(String name);

	int broadcastMessage(String message);

	BukkitScheduler getScheduler();
}
