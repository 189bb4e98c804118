/*
 * Prints a fixed version string to standard output as the program's only action.
 */
package net.jalnerex.mobile.hokagemobile;

public class GetVersionCode {
	public static void main(String[] args) {
		// The version is hard-coded here and takes no input from arguments.
		System.out.println("1.0.5");
	}
}
