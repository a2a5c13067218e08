/*
 * Declares the root of the license tree: a list of key sets that fill builds from a
 * SanctLicenseManager and that can be added to, removed from, cleared and searched by category or
 * suite.
 */
package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.SlmKey;

public interface ILicenseModel extends IModelElement {
	/**
	 * Products with equal values of this custom attribute are grouped into one suite set by fill.
	 */
	public static final String CRTD_ATTRIBUTE = "crtd";
	/**
	 * These labels come from this package's Messages, whose static block loads the bundle when
	 * they are first read; TEMPORARY and UNREGISTERED name sets that fill creates.
	 */
	public static final String PERMANENT = Messages.LicenseModelImpl_permKey;
	public static final String UNREGISTERED= Messages.LicenseModelImpl_unregKey;
	public static final String TEMPORARY = Messages.LicenseModelImpl_tempKey;
	public static final String FLEXNET   = "FlexNet"; //$NON-NLS-1$
	public static final String ELC   = "ELC"; //$NON-NLS-1$

	public void clear();
	public SlmKey getSlmKey();
	public ILicenseKeySet add(ILicenseKeySet set);
	public ILicenseKeySet add(SerialNumber[] serials);
	public ILicenseKeySet add(Product[] products,String desc,int category);
	public ILicenseKeySet[] get(int category);
	public ILicenseKeySet[] get(String suiteId,boolean doNetworkedSearch);
	public boolean remove(ILicenseKeySet set);
	public boolean contains(int type);
	public void fill(SanctLicenseManager manager);
	public boolean contains(String suiteId, boolean doNetworkedSearch);
	
}
