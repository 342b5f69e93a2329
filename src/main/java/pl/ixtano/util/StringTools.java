/*
 * Capitalizes the first character; an empty string throws StringIndexOutOfBoundsException.
 */
package pl.ixtano.util;

public class StringTools {

	public static String firstToUpper(final String s) {
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
	
}
