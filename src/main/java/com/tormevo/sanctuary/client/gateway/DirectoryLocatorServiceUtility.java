package com.tormevo.sanctuary.client.gateway;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DirectoryLocatorServiceUtility {
    /**
     * Creates a new IDirectoryLocatorService for the current platform. May
     * return <code>null</code> if one cannot be created.
     * 
     * @return A directory locator service for the current platform or <code>null</code>
     * @throws CoreException If this method fails. Reasons include:
     * <ul>
     * 		<li> Could not parse the extension identified by the interface.
     * </ul>
     */
	public static IDirectoryLocatorService createDirectoryService() throws CoreException {
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IConfigurationElement[] config = (reg.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.directoryLocatorServices")); //$NON-NLS-1$
		
		IDirectoryLocatorService handler = null;
	    
		// Any OS name without "windows" or "mac os" is treated as "unix".
		String os = System.getProperty(IDirectoryLocatorService.OS_PARAM).toLowerCase();
		
		if(os.indexOf(IDirectoryLocatorService.OS_WINDOWS) == -1 && os.indexOf(IDirectoryLocatorService.OS_MACOS) == -1)
			os = IDirectoryLocatorService.OS_UNIX;
		
	    for (int i = 0; i < config.length; i++) {
	    	IConfigurationElement element = config[i];
	    	String targetOs = element.getAttribute(IDirectoryLocatorService.OS_ATTR);
	    	// Substring match, so "windows 10" matches an os attribute of "windows". The first
	    	// match wins. Every element must declare an os attribute, because a null argument
	    	// makes indexOf throw.
	    	if(os.indexOf(targetOs) >= 0) {
	    		handler = (IDirectoryLocatorService) element.createExecutableExtension(IDirectoryLocatorService.CLASS_ATTR);
	    		break;
	    	} 
	    }	
		// Returns null when no extension matches the current OS.
		return handler;

	}

}
