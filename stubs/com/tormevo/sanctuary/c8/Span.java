/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Writes a span of time in words.
 */
public class Span {
	public static final int MINUTES = 4;
	public static final int HOURS = 8;
	public static final int DAYS = 16;

	private static final long[] MILLIS = { 86400000L, 3600000L, 60000L };
	private static final int[] UNITS = { DAYS, HOURS, MINUTES };
	private static final String[] NAMES = { "day", "hour", "minute" };

	/**
	 * The span in the given units (DAYS, HOURS, MINUTES or'ed together), largest first, leading
	 * zero units left out, in at most maxParts parts; when fewer than minParts were written, the
	 * smallest unit is written as zero. For example 26 hours in DAYS|HOURS gives "1 day 2 hours".
	 */
	public String getString(long millis, int units, int maxParts, int minParts) {
		StringBuilder text = new StringBuilder();
		int parts = 0;
		String smallest = null;
		for (int i = 0; i < UNITS.length; i++) {
			if ((units & UNITS[i]) == 0)
				continue;
			smallest = NAMES[i];
			long count = millis / MILLIS[i];
			millis %= MILLIS[i];
			if ((count > 0 || parts > 0) && parts < maxParts) {
				text.append(parts > 0 ? " " : "").append(count).append(' ').append(NAMES[i]).append(count == 1 ? "" : "s");
				parts++;
			}
		}
		if (parts < minParts && smallest != null)
			text.append(parts > 0 ? " " : "").append("0 ").append(smallest).append('s');
		return text.toString();
	}
}
