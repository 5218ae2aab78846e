// Stands in for the Essentials economy error for a refused loan.
package com.earth2me.essentials.api;

public class NoLoanPermittedException extends Exception {
}
