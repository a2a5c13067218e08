package com.tormevo.sanctuary.client.gateway.actions;

import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This interface is used to fire an action on the
 * Checkin Policy (or commit).
 */
public interface ICheckinPolicyAction {
 
	/**
	 * Flag used to identify if this action is able to run in a UI enabled
	 * context
	 */
	public static final String TRUE = "true"; //$NON-NLS-1$
	
	/** Flag used to identify if this action is able to run in a UI disabled
	 * context (such as operations running in headless mode.
	 */
	public static final String FALSE = "false"; //$NON-NLS-1$
	
	public void startCheckinPolicy();

	public void finishCheckinPolicy();

	public void shutdown();
	
	public void setCheckinPolicyActionProvider(ICheckinPolicyActionProvider actionProvider);
	
	public static class Utility {
		/**
		 * Creates an instance of the checkin policy action
		 * @param uiEnabled if checkin policy action must run in a UI
		 *                  enabled context.
		 * @param checkinPolicyProvider optional action provider if action
		 *                  needs access to user preference and context
		 *                  data.
		 * @return ICheckinPolicyAction
		 * @throws CoreException
		 */
		public static ICheckinPolicyAction createCheckPolicyAction(boolean uiEnabled, ICheckinPolicyActionProvider checkinPolicyProvider) throws CoreException {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("com.tormevo.sanctuary.client.gateway.checkinPolicyAction"); //$NON-NLS-1$
			ICheckinPolicyAction checkinPolicy = null;
			for (int i = 0; i < configurationElements.length; i++) {
				IConfigurationElement element = configurationElements[i];
				// && binds tighter than ||, so each side is one mode check. The UI case matches
				// "true" exactly. The headless case matches "false" ignoring case. A missing
				// attribute matches neither.
				if(uiEnabled && ICheckinPolicyAction.TRUE
						.equals(element.getAttribute("isUiEnabled")) || //$NON-NLS-1$
						(!uiEnabled && ICheckinPolicyAction.FALSE.equalsIgnoreCase(
								element.getAttribute("isUiEnabled")))){ //$NON-NLS-1$
				// Every matching element is instantiated. The last match wins and earlier
				// instances are dropped.
				checkinPolicy = (ICheckinPolicyAction)element.createExecutableExtension("class");
				}
			}
			
			// The provider is attached only when an action was found. Otherwise the method returns
			// null.
			if(checkinPolicy!=null) {
				checkinPolicy.setCheckinPolicyActionProvider(checkinPolicyProvider);
			}
			return checkinPolicy;
		}
	}
}
