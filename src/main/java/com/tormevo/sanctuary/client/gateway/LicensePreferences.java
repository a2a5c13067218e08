/*
 * Reads license update settings from the configuration-scope preference node named by QUALIFIER,
 * falling back to each caller's default when no node is available. The node is fetched once and
 * cached in a field. Whether update checks run by default depends on the clients in
 * LicenseClientRegistry, and resetLastUpdateTimestamp stores the current time under the
 * last-update key and flushes the node.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.ILicenseUpdatePreferences;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.util.Transformer;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public final class LicensePreferences implements ILicenseUpdatePreferences
{
	public static final String QUALIFIER = "com.tormevo.sanctuary.client.gateway-configuration";
	/**
	 * Default number of days between license update checks
	 */
	public static final String DEFAULT_DAYS = "90";
	
	private IEclipsePreferences node;

	public boolean checkForUpdates()
	{
		boolean def = getDefaultCheckForUpdates();
		// A stored value wins; the registry-derived default applies only when no value is set.
		return getBoolean("unag", def);
	}
	
	/**
	 * Yields true while no registered client uses a license server and false once any does; it is
	 * also false when no client was ever registered, while an empty client array yields true.
	 */
	public boolean getDefaultCheckForUpdates()
	{
		boolean checkForUpdates = true;
		LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
		ILicenseable[] clients = registry.getAllClients();
		if (clients != null)
		{
			checkForUpdates = true;
			for (ILicenseable client : clients)
			{
				if (client.usingLicenseServer())
				{
					// we are using a license server; turn off our update checks
					checkForUpdates = !checkForUpdates;
					break;
				}
			}
		}
		else
		{
			checkForUpdates = false;
		}
		return checkForUpdates;
	}
	
	public String getLoginCredential()
	{
		String def = "";
		return getString("uun", def);
		
	}
	/**
	 * @return true if the license updates should be run in the background
	 */
	public boolean checkRunInBackground()
	{
		return getBoolean("upbg", true);
	}
	/**
	 * @return the update interval in milliseconds
	 */
	public long getUpdateLicenseCheckInterval()
	{
		// convert from days to milliseconds
		String days = getString("uchk", DEFAULT_DAYS);

		// The stored value is in days: the default "90" gives 90 × 86,400,000 = 7,776,000,000
		// milliseconds, and zero or negative days yield 0.
		long naggingInterval = Transformer.parseLong(days);
		if (naggingInterval > 0)
		{
			return naggingInterval * 86400000L;
		}
		return 0;
	}
	
	public long getLastUpdate()
	{
		return getLong("ulst", 0);
	}

	public String getString(String key, String def)
	{
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			return node.get(key, def);
		}
		return def;
	}

	public boolean getBoolean(String key, boolean def)
	{
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			return node.getBoolean(key, def);
		}
		return def;
	}

	public long getLong(String key, long def)
	{		
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			return getEclipsePreferences().getLong(key, def);
		}
		return def;
	}

	public int getInt(String key, int def)
	{
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			return getEclipsePreferences().getInt(key, def);
		}
		return def;
	}
	
	public float getFloat(String key, float def)
	{		
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			return node.getFloat(key, def);
		}
		return def;
	}

	public IEclipsePreferences getEclipsePreferences()
	{
		if (node != null)
		{
			return node;
		}

		IScopeContext context = new ConfigurationScope();
		node = context.getNode(QUALIFIER);
		return node;
	}

	public void save()
	{
		IEclipsePreferences node = getEclipsePreferences();
		if (node != null)
		{
			try
			{
				// Writes pending changes to the backing store; a BackingStoreException is logged,
				// not rethrown.
				node.flush();
			}
			catch (BackingStoreException ex)
			{
				SanctGatewayPlugin.error("Could not save preferences.", ex);
			}
		}
	}
	
	public static void resetLastUpdateTimestamp()
	{
		LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
		if (prefs != null)
		{
			IEclipsePreferences eclipsePrefs = prefs.getEclipsePreferences();
			if (prefs != null)
			{
				// Wall-clock milliseconds, the same unit getLastUpdate returns.
				long now =  System.currentTimeMillis();
				eclipsePrefs.putLong("ulst", now);
				prefs.save();
			}
		}
	}
	
	
}
