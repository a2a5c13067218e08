package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.client.ILicenseable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Reconnects the server licence of a client's product and sku by checking it out again. The
 * result's code is the checkout's: 0 for an OK status, any other value for an error status.
 */
public class ServerReconnectJob extends Job {

	private NetworkedLicense license;
	private int productId;
	private int skuId;

	public ServerReconnectJob(ILicenseable client, NetworkedLicense license, int productId, int skuId, String name) {
		super(name);
		this.license = license;
		this.productId = productId;
		this.skuId = skuId;
	}

	protected IStatus run(IProgressMonitor monitor) {
		int rc = license.checkout();
		if (rc == 0) {
			return new Status(IStatus.OK, SanctGatewayPlugin.PLUGIN_ID, 0, NLS.bind(Messages.ServerReconnectJob_OkMessage, productId, skuId), null);
		}
		return new Status(IStatus.ERROR, SanctGatewayPlugin.PLUGIN_ID, rc, NLS.bind(Messages.ServerReconnectJob_errorLsConnection, productId, skuId), null);
	}
}
