package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.c8.Product;

/**
 * Represents an outlet for License Manager APIs
 */
public interface ILicenseKey extends IModelElement {
	/**
	 * @return the sanctuary serial number string
	 */
	public String getSerialNumber();
	
	/**
	 * @return the certificate number
	 */
	public String getCertificateNumber();
	
	/**
	 * @return the sku string
	 */
	public String getSku();

	
	/**
	 * @return the product name
	 */
	public String getProductTitle();
	
	/**
	 * Returns human-readable platform information
	 * @return the platform name
	 */
	public String getPlatformName();

	/**
	 * Returned as a display label, not as a flag.
	 */
	public String getNonCommercialLabel();
	
	/**
	 * Label text for the term type; isTerm gives the yes/no answer.
	 */
	public String getTermTypeLabel();
	
	/**
	 * Returned as text.
	 */
	public String getServerType();
	
	/**
	 * Returns human-readable server information
	 * @return the server name if one exists.
	 */
	public String getServerAddress();
	
	/**
	 * Returns trial info
	 * @return the trial label
	 */
	public String getIsTrial();
		
	/**
	 * Returns update level information
	 * @return the update level identifier
	 */
	public String getUpdateLevel();
	
	/**
	 * @return Returns the product.
	 */
	public Product getProduct();	
	
	/**
	 * Returns serial number registration information
	 * @return true when the serial number is registered and FALSE when 
	 * the serial number has not been registered
	 */
	public boolean isRegistered();
	
	/**
	 * Returns True if the key is a borrowed key
	 */
	public boolean isBorrowing() ;
	
	/**
	 * Returns True if the key is a term key
	 */
	public boolean isTerm();
	
	/**
	 * Returns True if the key is a trial key
	 */
	public boolean isTrial();
	
	/**
	 * Returns True if the key carries enterprise information
	 */
	public boolean isEnterpriseInfo();
	
	/**
	 * Returns the number of days the license key will exist before expiring
	 *
	 * @return the number of days
	 */
	public String getDaysLeft();
	
	/**
	 * Returned as text, as getDaysLeft is, rather than as a number to compute with.
	 */
	public String getBorrowedTimeLeft();
}
