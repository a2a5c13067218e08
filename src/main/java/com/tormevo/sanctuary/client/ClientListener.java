package com.tormevo.sanctuary.client;

/**
 * A <code>ClientListener</code> must be registered with the
 * client to register interest in licensing events reported
 * by <code>Client</code> implementations.
 * 
 *
 */
public interface ClientListener {
	/**
	 * Client abstraction interface that encapsulates error reporting.
	 * 
	 * @param message The error message
	 * @param code The error code.
	 * @param isUiEnabled <code>true</code> if a UI is available and the client is allowed to use it, false otherwise.
	 */
	public void handleLicensingError(String message, long code, boolean isUiEnabled);
}
