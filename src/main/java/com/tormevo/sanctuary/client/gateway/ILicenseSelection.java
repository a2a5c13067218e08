/*
 * Declares license selection over a SanctLicenseController and builds its implementation from the
 * licenseSelection extension point.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public interface ILicenseSelection {
	public void selectLicense(SanctLicenseController controller);
	
	public void selectLicense(SanctLicenseController controller, String customValue, Integer productToSelect);

	static class Utility {
		/**
		 * Instantiates every registered extension in order and returns the last one, or null when
		 * none is registered. A CoreException from any instantiation propagates and ends the loop.
		 */
		public static ILicenseSelection createLicenseRequestor() throws CoreException {
		    	final IExtensionRegistry reg = Platform.getExtensionRegistry();
		    	final IConfigurationElement[] config = (reg.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.licenseSelection")); //$NON-NLS-1$
			
		    	ILicenseSelection licSelection = null;
		    	
		    	for (int i = 0; i < config.length; i++) {
		    		IConfigurationElement element = config[i];
		                licSelection = (ILicenseSelection) element.createExecutableExtension("class"); //$NON-NLS-1$
		    	}
		    	
		        return licSelection;
		    }
	}

}
