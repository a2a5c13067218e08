/*
 * Keeps one shared license state listener per feature key in a singleton, so several UI connectors
 * can attach to the same listener. The first registration for a key creates the listener from the
 * client and connector; later registrations for that key only add their connector. It also stores
 * one global license request handler.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.BaseLicenseClient;

import java.util.Collection;
import java.util.HashMap;

/**
 * Manages the listeners to be fired when license state events happen.
 *
 */
public class LicenseStateChangeManager
{
	/**
	 * Created on the first registration; until then the getters return null and containsListener
	 * returns false.
	 */
	private HashMap<LcFeatureKey, BaseLicenseStateChangeListener> map;
	private ILicenseRequestorEventHandler handler;

	private static LicenseStateChangeManager instance;
	private static Object lock = new Object();
	/**
	 * Creation is guarded by a static lock so concurrent callers share one instance.
	 */
	public static LicenseStateChangeManager getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
			{
				instance = new LicenseStateChangeManager();
			}
			return instance;
		}
	}
	
	private LicenseStateChangeManager()
	{
		
	}
	/**
	 * @return the listener for the client based on the key. If a listener
	 * already exists for the key, the connector is added to it.
	 */
	public BaseLicenseStateChangeListener registerChangeListener(LcFeatureKey key, BaseLicenseClient client, ILicensingUiConnector connector)
	{
		BaseLicenseStateChangeListener listener = null;
		if (map == null)
		{
			map = new HashMap<LcFeatureKey, BaseLicenseStateChangeListener>();
			listener = BaseLicenseStateChangeListener.newBaseLicenseStateChangeListener(client, connector);
			map.put(key, listener);
		}
		else if (!map.containsKey(key))
		{
			listener = BaseLicenseStateChangeListener.newBaseLicenseStateChangeListener(client, connector);
			map.put(key, listener);
		}
		else 
		{
			// listener already exists; add the ui connector to it
			BaseLicenseStateChangeListener baseListener = map.get(key);
			if (baseListener != null)
			{
				baseListener.addUiConnector(connector);
			}
			// If the key maps to null, null is returned and the connector is not attached
			// anywhere.
			listener = baseListener;
		}

		return listener;
	}

	public BaseLicenseStateChangeListener removeChangeListener(LcFeatureKey key)
	{
		if (map == null)
		{
			return null;
		}
		return map.remove(key);
	}

	public BaseLicenseStateChangeListener getChangeListener(LcFeatureKey key)
	{
		if (map == null)
		{
			return null;
		}
		return map.get(key);
	}

	public boolean containsListener(LcFeatureKey key)
	{
		if (map == null)
		{
			return false;
		}
		return map.containsKey(key);
	}

	public BaseLicenseStateChangeListener[] getListeners()
	{
		if (map == null)
		{
			return null;
		}
		Collection<BaseLicenseStateChangeListener> values = map.values();
		return values.toArray(new BaseLicenseStateChangeListener[map.size()]);
	}
	
	/**
	 * Held in a plain field; the last caller's handler replaces any earlier one.
	 */
	public void setGlobalLicenseRequestHandler(ILicenseRequestorEventHandler handler)
	{
		this.handler = handler;
	}
	
	public ILicenseRequestorEventHandler getGlobalLicenseRequestHandler(){
		return this.handler;
	}

}
