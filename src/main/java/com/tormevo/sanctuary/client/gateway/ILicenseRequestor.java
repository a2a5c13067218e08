package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.ILicenseRenewalState;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public interface ILicenseRequestor {

	/**
	 * Compared case-sensitively against each extension's isUiEnabled attribute.
	 */
	public static final String TRUE = "true";  //$NON-NLS-1$
	public static final String FALSE = "false";  //$NON-NLS-1$
	
	public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] productCoordenatorJars, SlmKey lock, ILicenseRequestorEventHandler handler, int requestType);
	/**
	 * @see com.tormevo.sanctuary.client.gateway.ILicenseRequestor#requestLicense(int, int, int, File, File, File, boolean, String[], SlmKey, ILicenseRequestorEventHandler, int)
	 * 
	 */
	public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] productCoordenatorJars, SlmKey lock, ILicenseRequestorEventHandler handler, boolean shouldRequestRestart, int requestType);
	/**
	 * Request a renewal of the license described by the given state.
	 * 
	 * @param state The renewal state of the license.
	 * @param monitor Whether to monitor the renewal.
	 */
	public boolean requestLicenseRenewal(ILicenseRenewalState state, boolean monitor);
	
	
	
	
	/**
	 * Every matching extension is instantiated, and the last match is the one returned. Extensions
	 * whose isUiEnabled attribute is missing or holds other text never match. Returns null when
	 * nothing matches.
	 */
	static class Utility {
		public static ILicenseRequestor createLicenseRequestor(boolean uiEnabled) throws CoreException {
		    	final IExtensionRegistry reg = Platform.getExtensionRegistry();
		    	final IConfigurationElement[] config = (reg.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.licenseRequestors")); //$NON-NLS-1$
			
		    	ILicenseRequestor requestor = null;
		    	
		    	for (int i = 0; i < config.length; i++) {
		    		IConfigurationElement element = config[i];
		    		if(ILicenseRequestor.TRUE.equals(element.getAttribute("isUiEnabled")) && uiEnabled //$NON-NLS-1$ 
		    		|| 	ILicenseRequestor.FALSE.equals(element.getAttribute("isUiEnabled")) && !uiEnabled) //$NON-NLS-1$
		                requestor = (ILicenseRequestor) element.createExecutableExtension("class"); //$NON-NLS-1$
		    	}
		        return requestor;
		    }
	}
}
