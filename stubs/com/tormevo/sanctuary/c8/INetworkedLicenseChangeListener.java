/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Told when a networked licence changes state (2 checkin, 5 error).
 */
public interface INetworkedLicenseChangeListener {
	void handleEvent(int event, int eventType, NetworkedLicense license, ServerHeartbeat heartbeat);
}
