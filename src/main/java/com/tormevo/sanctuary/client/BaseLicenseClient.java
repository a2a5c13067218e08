package com.tormevo.sanctuary.client;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.gateway.LcFeatureKey;
import com.tormevo.sanctuary.client.gateway.LicenseClientFactory;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;

import java.io.File;

/**
 * The product side of a licence client: the product and sku, the licence manager it uses (lock
 * type and information directory), whether it may show a UI and its optional checkin policy
 * action provider. Its licence client is the one LicenseClientRegistry holds for the product and
 * sku.
 */
public class BaseLicenseClient {

	private int productId;
	private int skuId;
	private int lockType;
	private File infoDir;
	private boolean uiSupported;
	private ICheckinPolicyActionProvider checkinPolicyActionProvider;

	public BaseLicenseClient(int productId, int skuId, int lockType, File infoDir, boolean uiSupported, ICheckinPolicyActionProvider checkinPolicyActionProvider) {
		this.productId = productId;
		this.skuId = skuId;
		this.lockType = lockType;
		this.infoDir = infoDir;
		this.uiSupported = uiSupported;
		this.checkinPolicyActionProvider = checkinPolicyActionProvider;
	}

	public int getProductId() {
		return productId;
	}

	public int getSkuId() {
		return skuId;
	}

	public int getLockType() {
		return lockType;
	}

	public File getInfoDir() {
		return infoDir;
	}

	public boolean isUISupported() {
		return uiSupported;
	}

	public ICheckinPolicyActionProvider getCheckinPolicyActionProvider() {
		return checkinPolicyActionProvider;
	}

	/**
	 * Returns the registered licence client of the product and sku. With create, one is made and
	 * registered when none is; null when that fails.
	 */
	public ILicenseable getClient(boolean create) {
		ILicenseable client = LicenseClientRegistry.getInstance().getLicensableClient(productId, skuId);
		if (client == null && create) {
			try {
				client = LicenseClientFactory.newLicenseClient(new LcFeatureKey(productId, skuId), lockType, null, infoDir, null, null, uiSupported);
			} catch (SanctException e) {
				SanctGatewayPlugin.error(e.getLocalizedMessage(), e);
			}
		}
		return client;
	}

	/**
	 * Hands the listener to the licence client, for networked licence and product changes both.
	 */
	public boolean addNetworkedLicenseChangeListener(LicenseStateChangeListener listener) {
		ILicenseable client = getClient(true);
		if (client == null) {
			return false;
		}
		client.addProductChangeListener(listener);
		return client.addNetworkedLicenseChangeListener(listener);
	}
}
