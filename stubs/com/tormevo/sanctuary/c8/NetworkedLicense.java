/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A licence held on a licence server (the product's "sip" and "sprt" attributes). The stand-in's
 * server refuses every checkout and lends nothing.
 */
public class NetworkedLicense {
	/** The code of a refused checkout: the licence server cannot be reached. */
	public static final int ERROR_NO_SERVER = 4;

	private Product product;
	private final EventHandler handler;
	private final List<INetworkedLicenseChangeListener> listeners = new CopyOnWriteArrayList<INetworkedLicenseChangeListener>();
	private int errorCode;
	private String errorMessage;
	private boolean reAcquireable;

	NetworkedLicense(Product product, EventHandler handler) {
		this.product = product;
		this.handler = handler;
	}

	/**
	 * Refused: keeps the code and a message naming the server, gives the event handler the error
	 * event (-1) and tells the listeners state 5 with the grace period of the product's "rmtm"
	 * attribute (in ms).
	 */
	public int checkout() {
		errorCode = ERROR_NO_SERVER;
		errorMessage = "Cannot connect to the licence server " + product.getCustomAttributeValue("sip") + ":"
				+ product.getCustomAttributeValue("sprt") + ".";
		long grace;
		try {
			grace = Long.parseLong(product.getCustomAttributeValue("rmtm"));
		} catch (NumberFormatException e) {
			grace = 0;
		}
		ServerHeartbeat heartbeat = new ServerHeartbeat(grace);
		if (handler != null)
			handler.handleEvent(-1, this, heartbeat, errorCode);
		fire(5, heartbeat);
		return errorCode;
	}

	/**
	 * Tells the listeners state 2.
	 */
	public void checkin() {
		fire(2, null);
	}

	private void fire(int state, ServerHeartbeat heartbeat) {
		for (INetworkedLicenseChangeListener listener : listeners)
			listener.handleEvent(state, 0, this, heartbeat);
	}

	public boolean addListener(INetworkedLicenseChangeListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public void removeListener(INetworkedLicenseChangeListener listener) {
		listeners.remove(listener);
	}

	public Product getProductInfo() { return product; }
	public void refresh(Product product) { this.product = product; }
	public int getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public void setReAcquireable(boolean reAcquireable) { this.reAcquireable = reAcquireable; }
	/** No user holds a checkout of the stand-in's server. */
	public String getCoUserName() { return null; }
	/** No host holds a checkout of the stand-in's server. */
	public String getCoHostName() { return null; }
	/** The stand-in lends nothing. */
	public long getBorrowingLeft() { return 0; }
}
