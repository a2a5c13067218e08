/*
 * Declares a callback with separate no-argument startup and finish hooks.
 */
package com.tormevo.sanctuary.client.gateway;

public interface LmEventHandler {
	void handleStartup();
	void handleFinish();

}
