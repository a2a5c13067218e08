/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Told of a licence's server events; the result is the licence's retry mode.
 */
public interface EventHandler {
	int handleEvent(int event, NetworkedLicense license, ServerHeartbeat heartbeat, int rc);
}
