package com.tormevo.sanctuary.client;

/**
 * A <code>IFeedback</code> interface is responsible
 * for reporting licensing state information to the 
 * end user.
 * 
 *
 */
public interface IFeedback {
	/**
	 * Report an informational message. 
	 * 
	 * @param msg The message to report.
	 */
	public void info(String msg);
	
	/**
	 * Report a error.
	 * 
	 * @param msg The error message to report.
	 * @param code The error code to report.
	 */
	public void error(String msg, int code);
	
	/**
	 * Report an error.
	 * 
	 * @param error The error message to report.
	 * @param code The error code to report.
	 * @param fatal <code>true</code> if the error is fatal and the application should shutdown, <code>false</code> otherwise. 
	 */
	public void error(String error, int code, boolean fatal);
	
	/**
	 * Reports that no license key was found.
	 */
	public void errorMissingKey();

	/**
	 * Reports a networked license failure using the given message text.
	 */
	public void errorNetworkLicense(String message);

	public void errorLicenseExpired();

	/**
	 * daysLeft counts the days remaining before the license expires.
	 */
	public void infoLicenseExpiresIn(int daysLeft);

	public void infoBorrowedLicenseInUse(long expDate);

	/**
	 * productName names the product whose license is inactive.
	 */
	public void infoLicenseInactive(String productName);
}
