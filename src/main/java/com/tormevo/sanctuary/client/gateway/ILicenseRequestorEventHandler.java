package com.tormevo.sanctuary.client.gateway;

/**
 * Define an eclipse requestor event handler interface. 
 * This interface is called by the implementation asynchronously to report requestor status.
 * 
 */
public interface ILicenseRequestorEventHandler {
	
	/**
	 * Notify on ilicenserequestor cancellation.
	 */
	public void cancel();
	/**
	 * Notify on ilicenserequestor success.
	 */
	public void finish();
	
	/**
	 * Signals success without requesting a restart.
	 */
	public void finishWithoutRequestingRestart();

	/**
     * Pass the serial number to the {@link ILicenseRequestorEventHandler} handler.
     * 
     * @param serialNumber The serial number to be passed to the {@link ILicenseRequestorEventHandler} handler.
	 */
	public void finish(String serialNumber);
	/**
	 * Notify on ilicenserequestor error.
	 */
	public void error();
	
	/**
	 * Pass the errmsg string to the {@link ILicenseRequestorEventHandler} handler.
	 * 
	 * @param errmsg The errmsg string to pass.
	 */
	public void error(String errmsg);
	/**
	 * Notify on ilicenserequestor register later.
	 */
	public void registerLater();
}
