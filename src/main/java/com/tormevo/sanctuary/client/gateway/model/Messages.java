/*
 * Loads this package's localized strings into the public static fields by name when the class is
 * first used, including the three labels that ILicenseModel copies into its constants.
 */
package com.tormevo.sanctuary.client.gateway.model;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.gateway.model.messages"; //$NON-NLS-1$
	public static String SanctLicenseController_sanctProductKeys;
	public static String SanctLicenseController_nlModelDesc;

	public static String SanctLicenseController_csdpModelDesc;

	public static String SanctLicenseController_noLicenseDir;

	public static String SanctLicenseController_eSlipActivationError;

	public static String LicenseModelImpl_permKey;
	public static String LicenseModelImpl_unregKey;
	public static String LicenseModelImpl_tempKey;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
