/*
 * Declares a workbench UI provider that turns UI elements on or off per sku and role and can shut
 * the workbench down, plus a Utility that builds every provider contributed to the extension point
 * named by EXTENSION_POINT_ID. Creation walks the platform extension registry: each extension,
 * then each of its configuration elements, becomes one provider instantiated from its class
 * attribute.
 */
package com.tormevo.sanctuary.client.gateway;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public interface ILicensingWorkbenchUiProvider
{
	static String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	static String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	/**
	 * Must match the extension point id the plug-in declares; if the registry knows no such point,
	 * createLicensingUiProvider returns an empty array.
	 */
	static String EXTENSION_POINT_ID = "com.tormevo.sanctuary.client.gateway.licensingWorkbenchUiProviders"; //$NON-NLS-1$

	public void activateUiElements (int skuId, int roleId);
	public void deactivateUiElements (int skuId, int roleId); 
	public void shutdownWorkbench(java.lang.Runnable shutdownThread);
	

	public static class Utility
	{
		/**
		 * 
		 * @return A complete collection of all the ILicensingWorkbenchUiProviders that are
		 * specified on the license ui extension point.
		 */
		public static ILicensingWorkbenchUiProvider[] createLicensingUiProvider() throws CoreException {
			Collection licensingUiProviderCollection = new LinkedList();

			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
			if (extensionPoint != null)
			{
				IExtension[] extensions = extensionPoint.getExtensions();
				// A null extensions array is treated the same as no extensions.
				for (int i = 0; extensions != null && i < extensions.length; i++)
					collectLicensingUiProviders(extensions[i], licensingUiProviderCollection);
			}

			// Order follows the registry's extension and element order, and the array is sized to
			// the collection, so it has no trailing nulls.
			return (ILicensingWorkbenchUiProvider[])licensingUiProviderCollection.toArray(new ILicensingWorkbenchUiProvider[licensingUiProviderCollection.size()]);
		}

		static void collectLicensingUiProviders(IExtension extension, Collection licensingUiProviderCollection) throws CoreException {
			IConfigurationElement[] configurationElements = extension.getConfigurationElements();
			for (int i = 0; configurationElements != null && i < configurationElements.length; i++)
				collectLicensingUiProviders(configurationElements[i], licensingUiProviderCollection);
		}

		private static void collectLicensingUiProviders(IConfigurationElement configurationElement, Collection licensingUiProviderCollection) throws CoreException {
			// A CoreException from any single element propagates and abandons the whole
			// collection, and a contributed class that does not implement this interface fails the
			// cast with ClassCastException.
			ILicensingWorkbenchUiProvider createdLicensingUiProvider = (ILicensingWorkbenchUiProvider)configurationElement.createExecutableExtension(CLASS_ATTRIBUTE);
			licensingUiProviderCollection.add(createdLicensingUiProvider);
		}

	}
}
