/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Raised by the licensing engine, for example for a slip file it cannot read.
 */
public class SanctException extends Exception {
	private static final long serialVersionUID = 1L;

	public SanctException(String message) {
		super(message);
	}
}
