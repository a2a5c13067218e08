/*
 * Holds localized strings: at class load NLS fills each public static String field from the bundle
 * named by BUNDLE_NAME, matching fields to keys by name.
 */
package com.tormevo.sanctuary.client.gateway;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; renaming a field requires renaming its key there too.
	 */
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.gateway.messages"; //$NON-NLS-1$

	public static String BaseLicenseStateChangeListener_minute;
	public static String BaseLicenseStateChangeListener_minutes;
	public static String SanctCaller_errorNoBundle;
	public static String LicenseClientRegistry_NullClient;
	public static String BaseLicenseStateChangeListener_nwEventMessage;
	public static String BaseLicenseStateChangeListener_borrowOutMsg;
	public static String LicenseClientFactory_ExceptionClient;
	public static String ServerReconnectJob_OkMessage;
	public static String ServerReconnectJob_errorLsConnection;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
