/*
 * Runs timed player bounties on a Bukkit server, paid through the Essentials economy. A player
 * with permission pays a sum to put an online player under a hunt. The three maps, keyed by the
 * hunted player's name, hold the hunt's time, its reward and who started it, and each way of
 * ending a hunt clears all three together. A hunt ends when a player kills the target (the killer
 * gets the reward), when its timer runs out, when the starter removes it for half the reward, or
 * when the target quits (the starter gets the reward back). Messages come from config strings,
 * with & turned into colour codes and placeholders such as %p% and %m% replaced.
 */
package bg.dani02.hunter;

import com.earth2me.essentials.api.Economy;
import com.earth2me.essentials.api.NoLoanPermittedException;
import com.earth2me.essentials.api.UserDoesNotExistException;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Hunter extends JavaPlugin implements Listener{
	// hunted player -> hunt duration in seconds
	private HashMap<String, Short> hunted = new HashMap<String, Short>();
	// hunted player -> reward
	private HashMap<String, Long> rewards = new HashMap<String, Long>();
	// hunted player -> name of the player who started the hunt
	private HashMap<String, String> hunters = new HashMap<String, String>();
	/**
	 * Set in onEnable and passed to the scheduler as the owning plugin, so hunts can only be timed
	 * after the plugin is enabled.
	 */
	private static Plugin pl;
	
	public void onEnable() {
		// Registering this instance is what lets onPlayerDie and onPlayerLeft receive events.
		getServer().getPluginManager().registerEvents(this, this);
		pl = this;
	}
	
	/**
	 * Handles /hunts for listing and /hunter for creating or removing hunts. It returns false on
	 * each refusal and true otherwise, including for /hunts with arguments, which does nothing.
	 */
	public boolean onCommand(final CommandSender gonderen, Command cmd, String label, final String[] args) {		
		if (gonderen instanceof Player) {
			final Player player = (Player) gonderen;
		
			if(cmd.getName().equalsIgnoreCase("hunts")) {
				// This reply comes before the permission check, so any player sees it when no
				// hunts exist.
				if(hunted.isEmpty()) {
					gonderen.sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + "No hunts availible");
					return false;	
				}
				if(args.length == 0) {
					if(player.hasPermission("Hunter.List")) {
						player.sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + ChatColor.DARK_PURPLE + "The hunt list:");
						for (String s:hunted.keySet()) {
							// Each name is sent as its own message. A comma follows every name
							// except the one equal to the last key in the key-set array, so keys A
							// and B give "A, " then "B".
							if(!s.equals(hunted.keySet().toArray()[hunted.keySet().size() - 1])) {
								player.sendMessage(ChatColor.DARK_PURPLE + s + ", ");
							} else {
								player.sendMessage(ChatColor.DARK_PURPLE + s);
							}
						}
						return true;	
					}else {
						player.sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§")  + " You don't have permission");
						return false;
					}
				}
			}
			else if(cmd.getName().equalsIgnoreCase("hunter")) {
				// The three arguments are target, time in seconds and reward, as in /hunter Steve
				// 60 100.
				if(args.length == 3) {
					if(!player.hasPermission("Hunter.Add")) {
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" + " You don't have permission");
						return false;
					}
					if(getServer().getPlayer(args[0]) == null) {
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " Can't find the player");
						return false;
					}
					// The argument is replaced by the online player's exact name, so the map keys
					// match the names later seen in death and quit events.
					args[0] = getServer().getPlayer(args[0]).getName();
					if(hunted.containsKey(args[0])) {
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " The player is already hunted");
						return false;
					}
					// Any letter rejects the time, as does a value above Short.MAX_VALUE. So 40000
					// is refused, while 32767 passes and fits the Short stored in hunted.
					if(args[1].matches(".*[A-Za-z].*") || Long.parseLong(args[1]) > Short.MAX_VALUE) {
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " The time is invalid");
						return false;
					}
					// The reward gets the same letter test plus a negative check, so zero is
					// accepted.
					if(args[2].matches(".*[A-Za-z].*") || Long.parseLong(args[2]) < 0) {
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " The money are invalid");
						return false;
					}
					try {
						// The balance is checked before subtracting. A failed subtract still
						// reports a lack of money and stops before any map entry is made.
						if(!Economy.hasEnough(player.getName(), new Double(args[2]))) {
							gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " You don't have enough money");
							return false;
						}
					} catch (NumberFormatException | UserDoesNotExistException e1) {
						e1.printStackTrace();
						return false;
					}
					try {
						Economy.subtract(player.getName(), new Double(args[2]));
					} catch (NumberFormatException | NoLoanPermittedException | UserDoesNotExistException e) {
						e.printStackTrace();
						gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " You don't have enough money");
						return false;
					}
					// new Long gives this hunt its own object, which the timer later compares by
					// identity.
					final Long reward = new Long(args[2]);
					hunted.put(args[0], Short.valueOf(args[1]));
					rewards.put(args[0], reward);
					hunters.put(args[0], player.getName());
					getServer().broadcastMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-make-hunt-message").replaceAll("&", "§").replaceAll("%h%", player.getName()).replaceAll("%s%", args[1]).replaceAll("%p%", args[0]).replaceAll("%m%", args[2]));
					player.sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-take-money-to-player-message").replaceAll("&", "§").replaceAll("%m%", args[2]));							
					// end this hunt, not a later one, once its time (in seconds) has run out
					getServer().getScheduler().runTaskLater(pl, new Runnable() {
						
						@Override
						public void run() {
							// This runs after time × 20 server ticks, so 60 seconds gives 1200
							// ticks. == compares object identity: if this hunt ended and a new one
							// with the same amount started for the same player, that Long is a
							// different object and the new hunt survives. After removal, get
							// returns null, which also fails the test.
							if(rewards.get(args[0]) == reward) {
								getServer().broadcastMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-time-end-message").replaceAll("&", "§").replaceAll("%p%", args[0]).replaceAll("%m%", args[2]));
								hunted.remove(args[0]);
								rewards.remove(args[0]);
								hunters.remove(args[0]);
							}
						}
					}, new Long(args[1]) * 20);	
				}else if(args.length == 2) {
					// Two arguments other than "remove" do nothing and return true.
					if(args[0].equals("remove")) {
						if(!player.hasPermission("Hunter.Remove")) {
							gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " You don't have permission");
							return false ;
						}
						if(getServer().getPlayer(args[1]) != null) {
							// The name is normalized only if the player is online; otherwise the
							// typed name is used as is.
							args[1] = getServer().getPlayer(args[1]).getName();
						}
						// This passes when the sender started the hunt or when no starter is
						// recorded for the name. The next two checks then reject offline or
						// unhunted names.
						if(!(hunters.containsKey(args[1])) || (hunters.get(args[1]).equals(player.getName()))) {
							if(getServer().getPlayer(args[1]) == null) {
								gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " Can't find the player");
								return false;
							}
							if(!hunted.containsKey(args[1])) {
								gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " The player is not hunted");
								return false;
							}
							try {
								// The starter gets back half the reward in whole units, so 101
								// becomes 50 by long division. The message below is sent even if
								// add throws.
								Economy.add(player.getName(), rewards.get(args[1]) / 2);
							} catch (NoLoanPermittedException | UserDoesNotExistException e) {
								e.printStackTrace();
							}
							gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " " + rewards.get(args[1]) / 2 +  "$ has been added to your account");
							hunted.remove(args[1]);
							rewards.remove(args[1]);
							hunters.remove(args[1]);
							getServer().broadcastMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " " + args[1] + " is no longer hunted");
						}else {
							gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " You don't have a hunt for this player");
							return false;
						}
					}
				}else {
					// Any argument count other than two or three gets the wrong-command message
					// and returns true.
					player.sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-wrong-command-message").replaceAll("&", "§"));				
				}
			}
		}else {
			gonderen.sendMessage(ChatColor.RED + "[Hunter]" +ChatColor.LIGHT_PURPLE + " This command is not executable by console");	
			return false;
		}
		return true;
	}
	@EventHandler
	public void onPlayerDie(PlayerDeathEvent e) {
		// Only deaths with a player killer pay out. Other deaths leave the hunt running until its
		// timer ends or the target quits.
		if(e.getEntity().getKiller() != null) {
			if(hunted.containsKey(e.getEntity().getName())) {
				try {
					// The whole reward goes to the killer. A failed add is only printed, and the
					// hunt is still announced and cleared.
					Economy.add(e.getEntity().getKiller().getName(), rewards.get(e.getEntity().getName()));
				} catch (NoLoanPermittedException | UserDoesNotExistException e1) {
					e1.printStackTrace();
				}
				getServer().broadcastMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-add-money-to-player-message-broadcast").replaceAll("&", "§").replaceAll("%m%", Long.toString(rewards.get(e.getEntity().getName()))).replaceAll("%p%", e.getEntity().getName()).replaceAll("%k%", e.getEntity().getKiller().getName()));
				e.getEntity().getKiller().sendMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-add-money-to-player-message").replaceAll("&", "§").replaceAll("%m%",  Long.toString(rewards.get(e.getEntity().getName()))));
				hunted.remove(e.getEntity().getName());
				rewards.remove(e.getEntity().getName());				
				hunters.remove(e.getEntity().getName());
			}
		}
	}
	@EventHandler
	public void onPlayerLeft(PlayerQuitEvent e) {
		// When a hunted player quits, the reward is added to the starter's account and the entries
		// are cleared, so the pending timer later finds nothing to end.
		if(hunted.containsKey(e.getPlayer().getName())) {
			try {
				Economy.add(hunters.get(e.getPlayer().getName()), rewards.get(e.getPlayer().getName()));
			} catch (NoLoanPermittedException | UserDoesNotExistException e1) {
				e1.printStackTrace();
			}
			getServer().broadcastMessage(getConfig().getString("hunter-prefix").replaceAll("&", "§") + getConfig().getString("hunter-player-leave-message").replaceAll("&", "§").replaceAll("%p%", e.getPlayer().getName()).replaceAll("%m%", Long.toString(rewards.get(e.getPlayer().getName()))));
			hunted.remove(e.getPlayer().getName());
			rewards.remove(e.getPlayer().getName());
			hunters.remove(e.getPlayer().getName());
		}
	}
}
