/*
 * Declares a workbench action run with an Object array, and looks implementations up by id in the
 * licenseWorkbenchActions extension point.
 */
package com.tormevo.sanctuary.client.gateway;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public interface ILicenseWorkbenchAction {
	/**
	 * Id of the disable-warning action, which BaseLicenseStateChangeListener runs with product
	 * name, minutes, unit and message.
	 */
	public static final String WORKBENCH_ACTION_TYPE_WARN_DISABLE = "com.tormevo.sanctuary.client.ui.action.disableWarning"; //$NON-NLS-1$

	public static final String CLASS = "class"; //$NON-NLS-1$
	public static final String ID = "id"; //$NON-NLS-1$
	
	public void runLicenseAction(Object[] message);
	
	
	static class Utility {
		/**
		 * Returns the first extension whose id attribute matches type ignoring case, instantiated
		 * from its class attribute. Elements without an id are skipped, and null means no match.
		 */
		public static ILicenseWorkbenchAction createWorkbenchAction(String type) throws CoreException {
		    	final IExtensionRegistry reg = Platform.getExtensionRegistry();
		    	final IConfigurationElement[] config = (reg.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.licenseWorkbenchActions")); //$NON-NLS-1$
			
		    	for (int i = 0; i < config.length; i++) {
		    		IConfigurationElement element = config[i];
		    	
		    		String extTypeStr = element.getAttribute(ID); 
		    		if(extTypeStr != null && extTypeStr.equalsIgnoreCase(type)) {
		    			return (ILicenseWorkbenchAction) element.createExecutableExtension(CLASS);
		    		}
		    		
		    	}
		    	
		        return null;
		    }
	}

}
