package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;

/**
 * UI side of the licensing layer, with one refresh hook per license event (borrow out or in,
 * checkin, checkout, error, product or serial update, connect), so each implementation can update
 * its own license decorations.
 */
public interface ILicensingUiConnector
{

	/**
	 * Refreshes the licensing UI elements when a change has occurred in the license data of any of the licensed features associated with the containing project.
	 */
	public void refreshLicensingUi(LicenseStateChangeListener listener);


    void refreshUiOnBorrowOut(NetworkedLicense borrowedLicense);
    void refreshUiOnBorrowIn(NetworkedLicense borrowedLicense);
	void refreshUiOnCheckin();
	void refreshUiOnCheckout();
	void refreshUiOnError(NetworkedLicense borrowedLicense,
			ServerHeartbeat serverHB, boolean lostConnection);
	void refreshUiOnProductUpdate(int skuId, Product product, SlmKey slmKey);
	void refreshUiOnSerialUpdate(int skuId, SerialNumber sn, SlmKey slmKey);
	void refreshUiOnConnect(NetworkedLicense license, ServerHeartbeat serverHB);
	public void refreshLicensingUi();
	/**
	 * Counterpart to refreshLicensingUi(LicenseStateChangeListener), which is given a listener.
	 */
	public void removeListeners(LicenseStateChangeListener lcListener);
	
	/**
	 * @return true if the ui provider is using a listener to update the
	 * the license ui decorations
	 */
	boolean isListening();
}
