package com.tormevo.sanctuary.client.gateway;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This interface defines the methods used by the Sanctuary gateway service to
 * create the user app and user data directories and must be implemented on a
 * platform specific basis. IDirectoryLocatorService can be extended by
 * registering an extension against
 * com.tormevo.sanctuary.client.gateway.directoryLocatorServices.
 * A directory locator service is a custom class that implements the
 * IDirectoryLocatorService interface
 * Example:
 * <extension point=
 * "com.tormevo.sanctuary.client.gateway.directoryLocatorServices">
 * <directoryLocator os="windows" class=
 * "com.tormevo.sanctuary.client.gateway.DirectoryLocatorWindows">
 * </directoryLocator>
 * </extension>
 * 
 */
public interface IDirectoryLocatorService {
	/**
	 * The loader service gets the directory name to look for via the System
	 * property, "os.name"
	 */
	public final static String OS_PARAM = "os.name";

	/** Attribute name for the os directory name */
	public final static String OS_ATTR = "os";

	/** Attribute name containing the class name of the loader */
	public final static String CLASS_ATTR = "class";

	/**
	 * Kept lowercase because they are searched for in the lowercased "os.name" value.
	 */
	public final static String OS_WINDOWS = "windows";
	public final static String OS_MACOS = "mac os";
	public final static String OS_UNIX = "unix";

	public String getUserHomeDirectory();

	public String getCommonApplicationsDirectory(String productName);

	public String getCommonApplicationsDirectory();

	public String getCurrentUserApplicationsDirectory();

	public File getSlipImportDirectory(boolean create);

	public File getLicenseDirectory(boolean create, File appDir);

	/**
	 * This class implements the logic necessary to create a new instane of the
	 * default directory locator service.
	 */
	static class DirectoryLocatorServiceUtility {

		/**
		 * Create an instance of IDirectoryLocatorService based on the current
		 * running platform.
		 * 
		 * @return null if a valid IDirectoryLocatorService cannot be found.
		 * @throws CoreException
		 */
		public static IDirectoryLocatorService createDirectoryService()
				throws CoreException {

			IExtensionRegistry reg = Platform.getExtensionRegistry();

			IConfigurationElement[] elms = reg
					.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.directoryLocatorServices");

			IDirectoryLocatorService svc = null;

			String os = System.getProperty(IDirectoryLocatorService.OS_PARAM)
					.toLowerCase();

			// Any OS name without "windows" or "mac os" is treated as "unix", so extensions for
			// other systems must register os="unix". For example, "Mac OS X" lowercases to "mac os
			// x" and keeps its name, while "Linux" becomes "unix".
			if (os.indexOf(IDirectoryLocatorService.OS_WINDOWS) == -1
					&& os.indexOf(IDirectoryLocatorService.OS_MACOS) == -1) {
				os = IDirectoryLocatorService.OS_UNIX;
			}

			for (int i = 0; i < elms.length; i++) {
				IConfigurationElement elm = elms[i];
				String elmName = elm.getAttribute(IDirectoryLocatorService.OS_ATTR);
				// The os attribute matches when it is contained in the lowercased OS name, not
				// only when equal. The first matching element in registry order wins.
				if (os.indexOf(elmName) >= 0) {
					svc = (IDirectoryLocatorService) elm
							.createExecutableExtension(IDirectoryLocatorService.CLASS_ATTR);
					break;
				}
			}
			// Null when no registered extension matches the current OS.
			return svc;
		}
	}
}
