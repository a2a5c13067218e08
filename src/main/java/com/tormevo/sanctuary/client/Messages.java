package com.tormevo.sanctuary.client;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field is filled by NLS from the bundle entry with the same key as the
 * field name. ILicenseable copies several of these fields into its constants, so renaming a field
 * also breaks those constants.
 */
public class Messages extends NLS {
  /**
   * Base name of the properties bundle. The file must live at this path, and its keys must match
   * the field names below.
   */
  private static final String BUNDLE_NAME = "com.tormevo.sanctuary.client.messages"; //$NON-NLS-1$

	/** Prototype for message reported for missing license information */
	public static String ILicenseable_MissingLicKey;
	
	public static String ILicenseable_NO_SERIAL_NUMBER;
	
	public static String ILicenseable_no_valid_lm_found;
	
	public static String ILicenseable_UPDATE_FAILURE;

	/** Prototype message reported for using a feature server */ 
	public static String ILicenseable_UsingLicServer; 
	
	/** Prototype message reported for an internal licensing error */ 
	public static String ILicenseable_InternalError;
	
	/** Prototype message reported for any licensing error */ 
	public static String ILicenseable_LicenseError;
	
	/** Prototype message reported for an expired license */
	public static String ILicenseable_LicenseKeyExpired;
	
	/** Message reported when a key expires tomorrow */ 
	public static String ILicenseable_LicenseKeyExpiresTomorrow;

	/** Message reported when a key expires in a number of days */
	public static String ILicenseable_LicenseKeyExpiresInDays;
	
	/** Prototype message reported for a messagebox title */ 
	public static String ILicenseable_TormeVoProductLicensing;
	
	/** Prototype message reported for an expired ms trial */ 
	public static String ILicenseable_LicenseExpiresInMin;
	
	/** Prototype message reported for a lost server connection */ 
	public static String ILicenseable_ServerConnectionLost;
	
	/** Prototype message reported for an established server connection */ 
	public static String ILicenseable_EstablishedServerConnection;
	
	/** Prototype message reported for an know but unsupported error */ 
	public static String ILicenseable_LaunchWizardFailure;
  /**
   * Each of these fields needs a matching key in the bundle. If a key is missing, NLS leaves
   * placeholder text in the field rather than the real message.
   */
  public static String BaseLicenseClient_SignatureVerificationFailure;
  public static String BaseLicenseClient_errorNoBundle;
  public static String BaseLicenseClient_errorNoJar;
	
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private constructor, because the class is used only through its static fields.
   */
  private Messages() {
  }
}
