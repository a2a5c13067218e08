/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * A slip's serial number.
 */
public class SerialNumber {
	private final String serial;

	public SerialNumber(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	public String toString() {
		return serial;
	}
}
