/*
 * Holds one license client per product/sku key in a lazily created process-wide singleton. The
 * backing map exists only after the first registerLicenseableClient call; before that, lookups
 * return null, contains returns false and removals do nothing. Registering a client notifies the
 * controller's internal state manager with event 1. Writes lock on the map, reads take no lock.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LicenseClientRegistry {
	private static LicenseClientRegistry instance;
	/**
	 * Null until the first registration; every accessor checks for this.
	 */
	private Map<LcFeatureKey, ILicenseable> registry;

	public static synchronized LicenseClientRegistry getInstance() {
		if (instance == null) {
			instance = new LicenseClientRegistry();
		}

		return instance;
	}

	private LicenseClientRegistry() {

	}

	public ILicenseable[] getAllClients() {
		if (registry == null) {
			return null;
		}
		return registry.values().toArray(new ILicenseable[registry.size()]);
	}

	/**
	 * Linear scan over all clients comparing the caller product; returns an empty array when none
	 * match.
	 */
	public ILicenseable[] getLicensableClients(int productId) {
		if (registry == null) {
			return null;
		}
		List<ILicenseable> returnList = new ArrayList<ILicenseable>(5);
		Iterator<ILicenseable> itr = registry.values().iterator();
		while (itr.hasNext()) {
			ILicenseable client = itr.next();
			if (client.getCallerProduct() == productId) {
				returnList.add(client);
			}
		}
		return returnList.toArray(new ILicenseable[0]);
	}

	/**
	 * This will first look to match the product id, then it will only return
	 * one license client if there is a sku Id
	 */
	public ILicenseable[] getLicensableClients(LcFeatureKey key) {
		// A sku of -1 selects all clients of the product; otherwise the one-element array holds
		// null when no client is registered for that product and sku.
		if (key.getSkuId() == -1) {
			return getLicensableClients(key.getProductId());
		} else {
			return new ILicenseable[] { getLicensableClient(key.getProductId(), key.getSkuId()) };
		}

	}


	public ILicenseable getLicensableClient(int productId, int skuId) {
		if (registry == null) {
			return null;
		}
		return getLicensableClient(new LcFeatureKey(productId, skuId));
	}
	
	public ILicenseable getLicensableClient(final String suiteId)
	{
		if (registry == null)
			return null;
		
		// Looks up with a suite key whose product and sku ids are both -1.
		return getLicensableClient(new LcFeatureKey(suiteId));
	}
	
	public ILicenseable getLicensableClient(final LcFeatureKey key)
	{
		if (registry == null)
			return null;
		return registry.get(key);
	}

	public boolean contains(int productId, int skuId) {
		return contains(new LcFeatureKey(productId, skuId));
	}

	public boolean contains(LcFeatureKey key) {
		boolean contain = false;
		if (registry == null) {
			return contain;
		}
		return registry.containsKey(key);
	}

	public void remove(int productId, int skuId, int roleId) {
		if (registry == null) {
			return;
		}
		remove(new LcFeatureKey(productId, skuId));
	}
	
	public void remove(String suiteId, int roleId)
	{
		if (registry == null)
			return;
		
		remove(new LcFeatureKey(suiteId));
	}

	public void remove(LcFeatureKey key) {
		if (registry == null) {
			return;
		}
		synchronized (registry) {
			registry.remove(key);
		}
	}

	private static final String NULL_CLIENT = Messages.LicenseClientRegistry_NullClient;

	public void registerLicenseableClient(ILicenseable client) throws SanctException {
		if (registry == null) {
			registry = new HashMap<LcFeatureKey, ILicenseable>();
		}
		if (client == null) {
			throw new SanctException(NULL_CLIENT);
		}
		// The key comes from the client's own caller product and sku, so registering a second
		// client for the same pair replaces the first.
		LcFeatureKey key = new LcFeatureKey(client.getCallerProduct(), client.getCallerSku());
		if (key != null) {
			synchronized (registry) {
				registry.put(key, client);
				// Listeners are notified on the caller's thread while the registry lock is still
				// held.
				fireEvent(1);
			}
		}

	}

	private void fireEvent(int event) {
		InternalLicenseStateManager mgr = SanctLicenseController.getInstance().getStateManager();
		if (mgr != null) {
			mgr.notifyListeners(event);
		}

	}

}
