/*
 * Tells whether a string is null or has no characters; whitespace counts as content.
 */
package com.calvofen.minime.migme;

public class MIGUtility {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
