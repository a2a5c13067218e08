package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.internal.client.EclipseLicenseProduct;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LicenseClientFactory {
	private static final MessageFormat EXCEPTION_REDUNDANT_CLIENT = new MessageFormat(Messages.LicenseClientFactory_ExceptionClient);

	/**
	 * Creates and initializes a license client for the key and registers it
	 * with the {@link LicenseClientRegistry}.
	 * 
	 * @return don't be afraid. this value is never null.
	 * @throws SanctException
	 */
	public static synchronized ILicenseable newLicenseClient(LcFeatureKey key, int lockType, String customLock, File lockPath, File licPath, File installPath, boolean enableUi) throws SanctException {
		return newLicenseClient(key, lockType, customLock, lockPath, licPath, installPath, enableUi, false);
	}

	/**
	 * Creates and initializes a license client for the key and registers it
	 * with the {@link LicenseClientRegistry}.
	 * 
	 * @return don't be afraid. this value is never null.
	 * @throws SanctException
	 */
	public static synchronized ILicenseable newLicenseClient(LcFeatureKey key, int lockType, String customLock, File lockPath, File licPath, File installPath, boolean enableUi, boolean skuless) throws SanctException {
		// init runs before registration because the registry keys the client by its caller product
		// and sku. If init throws, nothing is registered. A client whose key is already registered
		// replaces the earlier one.
		LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
		ILicenseable client = new EclipseLicenseProduct(enableUi, skuless);
		client.init(key.getProductId(), key.getSkuId(), lockType, customLock, lockPath, licPath, installPath);
		registry.registerLicenseableClient(client);

		return client;
	}

	/**
	 * A sku of -1 means every sku of the product. A skuless client is created and registered for
	 * each of the manager's products with the key's product id. The result is never null.
	 */
	public static synchronized ILicenseable[] newLicenseClients(LcFeatureKey key, int lockType, String customLock, File lockPath, File licPath, File installPath, boolean enableUi) throws SanctException {
		List<ILicenseable> clients = null;
		if (key.getSkuId() == -1) {
			SanctLicenseManager mgr = SanctLicenseController.getInstance().getManager(new SlmKey(lockType, customLock, lockPath));
			Product[] products = mgr.getProductInfoSet(product -> product.getProductId() == key.getProductId());
			// A null product set gives an empty result.
			if (products != null) {
				clients = new ArrayList<ILicenseable>(products.length);
				for (int i = 0; i < products.length; i++) {
					Product product = products[i];
					LcFeatureKey productKey = new LcFeatureKey(product.getProductId(), product.getSkuId());
					ILicenseable client = newLicenseClient(productKey, lockType, customLock, lockPath, licPath, installPath, enableUi, true);
					if (client != null) {
						if (key.getProductId() == client.getCallerProduct()) {
							clients.add(client);
						}
					}
				}
			}
		} else {
			ILicenseable client = newLicenseClient(key, lockType, customLock, lockPath, licPath, installPath, enableUi);
			clients = new ArrayList<ILicenseable>(1);
			if (client != null) {
				clients.add(client);
			}
		}
		if (clients != null) {
			return clients.toArray(new ILicenseable[0]);
		}
		return new ILicenseable[0];
	}

}
