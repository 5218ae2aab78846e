// Stands in for the server API's chat colours.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only three of Bukkit's colours exist here.
	 */
	DARK_PURPLE('5'), RED('c'), LIGHT_PURPLE('d');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
