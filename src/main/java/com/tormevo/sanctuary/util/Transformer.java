package com.tormevo.sanctuary.util;

/**
 * Conversions of stored text values.
 */
public class Transformer {

	/**
	 * Returns the number, or 0 for null or text that is no number.
	 */
	public static long parseLong(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
