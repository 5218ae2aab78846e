// Stands in for the Essentials economy error for an unknown user.
package com.earth2me.essentials.api;

public class UserDoesNotExistException extends Exception {
}
