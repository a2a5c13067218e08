/*
 * Declares a group of license keys in the license tree, tagged with one of the category constants
 * below, with add, remove and lookup by key, serial, product or suite.
 */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;

public interface ILicenseKeySet extends IModelElement {
	/** Generic constants. */
	public static final int UNKNOWN = -1;
	/* Category constants. */
	public static final int TEMP_KEYS = 0;
	public static final int UNREG_KEYS = 1;
	public static final int PERM_KEYS = 2;
	public static final int TRIAL_KEYS = 3;
	public static final int NETWORK_KEYS = 4;

	public int getTotalKeys();
	/**
	 * LicenseModelImpl's contains(int) and get(int) match sets by this value, and get(String,
	 * boolean) drops sets equal to UNREG_KEYS.
	 */
	public int getCategory();
	public boolean remove(ILicenseKey serial);
	public boolean remove(SerialNumber serial);
	public boolean remove(Product product);
	public boolean remove(String serialNumber);
	public ILicenseKey add(ILicenseKey key);
	public ILicenseKey add(SerialNumber serial);
	public ILicenseKey add(Product product);
	public boolean contains(String suiteId,boolean doNetworkedSearch);
	public ILicenseKey findSerialNumber(String serialNumber); 
	public ILicenseKey findKey(int category, int currentKey, String certificateNumber, boolean checkCertNumber);
	public ILicenseKey findProduct(int category, int currentKey);
}
