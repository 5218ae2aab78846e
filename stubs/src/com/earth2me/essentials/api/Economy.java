// Stands in for the Essentials economy: balances in memory by name.
package com.earth2me.essentials.api;

import java.util.HashMap;

public class Economy {
	private static final HashMap<String, Double> balances = new HashMap<String, Double>();

	public static double getMoney(String name) throws UserDoesNotExistException {
		// An unknown name reads as zero here, where Essentials throws UserDoesNotExistException.
		return balances.getOrDefault(name, 0.0);
	}

	public static boolean hasEnough(String name, double amount) throws UserDoesNotExistException {
		return getMoney(name) >= amount;
	}

	public static void add(String name, double amount) throws UserDoesNotExistException, NoLoanPermittedException {
		subtract(name, -amount);
	}

	public static void subtract(String name, double amount) throws UserDoesNotExistException, NoLoanPermittedException {
		if (getMoney(name) < amount) {
			throw new NoLoanPermittedException();
		}
		balances.put(name, getMoney(name) - amount);
	}
}
