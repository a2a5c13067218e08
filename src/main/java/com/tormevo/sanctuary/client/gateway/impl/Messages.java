/*
 * Holds localized strings for the key and key-set classes: NLS.initializeMessages in the static
 * block fills each public static String field from the bundle entry with the same name when the
 * class is first loaded.
 */
package com.tormevo.sanctuary.client.gateway.impl;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.gateway.impl.messages"; //$NON-NLS-1$

	public static String LicenseKeyImpl_2;
	public static String LicenseKeyImpl_expired;
	public static String LicenseKeyImpl_NO;
	public static String LicenseKeyImpl_YES;

	public static String LicenseKeySetImpl_concurrent;

	public static String LicenseKeySetImpl_named;

	public static String LicenseKeySetImpl_product;

	public static String LicenseKeySetImpl_product_suite;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
