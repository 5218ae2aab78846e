// Stands in for the server API's chat colours.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE, RED, LIGHT_PURPLE;

	@Override
	public String toString() {
		return "§" + "5cd".charAt(ordinal());
	}
}
