/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * A licence server's heartbeat: the grace period left, in milliseconds.
 */
public class ServerHeartbeat {
	private final long gracePeriodLeft;

	public ServerHeartbeat(long gracePeriodLeft) {
		this.gracePeriodLeft = gracePeriodLeft;
	}

	public long getGracePeriodLeft() {
		return gracePeriodLeft;
	}
}
