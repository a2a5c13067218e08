package com.tormevo.sanctuary.client.gateway.visitors;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;

/**
 * Filter a concurrent networked license
 * 
 *
 */
public class ConcurrentNetworkedLicenseFilter implements IFilter {

	/**
	 * Defaults to false, so only licenses with the heartbeat attribute set are accepted.
	 */
	private boolean allLicenses =  false;
	
	/**
	 * Non-Product objects are rejected. With allLicenses set, any product of license type 0
	 * passes. Otherwise the product also needs "hbtv" equal to exactly "1" and a non-null license.
	 */
	public boolean accept(Object obj) {
		if(!(obj instanceof Product)){
			return false;
		}
		
		boolean heartbeatActive = false;
		
		Product info = (Product)obj;
		if(info != null){
			if(isAllLicenses() && info.getLicenseType() == 0){
				return true;
			}
			String value = info.getCustomAttributeValue(InternalLicenseStateChangeListener.ATTR_HEARTBEAT_ACTIVE);
			heartbeatActive =  value != null && value.equals(InternalLicenseStateChangeListener.HB_SUCCESS) &&
					(info.getLicenseType() == 0) && 
					info.getLicense() != null;
			
			return heartbeatActive;
		}
		
		return false;
	}

	/**
	 * @return true if we want all concurrent licenses provided
	 */
	public boolean isAllLicenses() {
		return this.allLicenses;
	}

	/**
	 * @param allLicenses true if we want all concurrent licenses,
	 *        false if we need only the licenses with an active heartbeat
	 */
	public void setAllLicenses(boolean allLicenses) {
		this.allLicenses = allLicenses;
	}

}
