package com.tormevo.sanctuary.client.gateway.handler;

import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * Requests a license update from the first registered licensable client
 * once an install has completed successfully.
 */
public class LicenseInstallHandler {
	
	public LicenseInstallHandler(){
	}
	
	public void installCompleted(boolean success) throws CoreException {
		if(success) {
			// Any Throwable is logged here and never rethrown, so no exception ever leaves this
			// method.
			try {
				// fetch clients from the client registry
				ILicenseable[] licensableClients = LicenseClientRegistry.getInstance().getAllClients();
				if(licensableClients!=null && licensableClients.length>0) {
					// Only the first registered client is asked for an update. Nothing happens
					// when the install failed or no clients are registered.
					ILicenseable client = licensableClients[0];
					boolean useGlobalHandler = false;
					client.requestLicenseUpdate(null, useGlobalHandler);
				}
				
			} catch (Throwable t) {
				SanctGatewayPlugin.error("Error occurred while launching license install handler.", t); //$NON-NLS-1$
			}
		}
	}
}
