// Stands in for a Minecraft server with Essentials, played from the console.
package standin;

import com.earth2me.essentials.api.Economy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler, CommandSender {
	private final HashMap<String, OnlinePlayer> players = new HashMap<String, OnlinePlayer>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Timer timer = new Timer(true);
	private final JavaPlugin plugin;

	public ConsoleServer() throws Exception {
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.setServer(this);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			server.run(in.nextLine());
		}
		server.timer.cancel();
	}

	public synchronized void run(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
			case "join":
				players.put(words[1], new OnlinePlayer(words[1], Arrays.asList(words).subList(2, words.length)));
				break;
			case "give":
				Economy.add(words[1], Double.parseDouble(words[2]));
				break;
			case "balance":
				System.out.println(words[1] + " has " + Economy.getMoney(words[1]) + "$");
				break;
			case "kill":
				players.get(words[1]).killer = words.length > 2 ? players.get(words[2]) : null;
				call(new PlayerDeathEvent(players.get(words[1])));
				break;
			case "quit":
				call(new PlayerQuitEvent(players.remove(words[1])));
				break;
			case "wait":
				wait(Long.parseLong(words[1]) * 1000);
				break;
			default:
				if (words.length < 2 || !words[1].startsWith("/")) {
					System.out.println("Unknown action: " + line);
					break;
				}
				CommandSender sender = words[0].equals("console") ? this : players.get(words[0]);
				String name = words[1].substring(1);
				plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 2, words.length));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void call(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	public void sendMessage(String message) {
		System.out.println("[console] " + message);
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Player getPlayer(String name) {
		OnlinePlayer found = null;
		for (OnlinePlayer player : players.values()) {
			if (player.name.toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.name.length() < found.name.length())) {
				found = player;
			}
		}
		return found;
	}

	/**
	 * Prints one line instead of messaging each player.
	 */
	public int broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
		return players.size();
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	/**
	 * The plugin is ignored; Bukkit keeps it to own the listener.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/**
	 * Runs tasks on this daemon timer thread under the server lock rather than on Bukkit's main
	 * thread; one tick is 50 ms.
	 */
	public BukkitTask runTaskLater(Plugin plugin, final Runnable task, long delay) {
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (ConsoleServer.this) {
					task.run();
				}
			}
		}, Math.max(delay, 0) * 50);
		// This task offers no cancel(), unlike Bukkit's, so every scheduled task runs.
		return new BukkitTask() {
		};
	}

	private static class OnlinePlayer implements Player {
		private final String name;
		private final List<String> permissions;
		private Player killer;

		OnlinePlayer(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public String getName() {
			return name;
		}

		/**
		 * Only names given on the join line count; Bukkit also grants permission defaults and op
		 * rights.
		 */
		public boolean hasPermission(String name) {
			return permissions.contains(name);
		}

		public Player getKiller() {
			return killer;
		}

		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}
	}
}
