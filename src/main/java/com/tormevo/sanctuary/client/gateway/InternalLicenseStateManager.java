package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class InternalLicenseStateManager
{
	private List<InternalLicenseStateChangeListener> listeners;

	public InternalLicenseStateManager()
	{
		listeners = new ArrayList<InternalLicenseStateChangeListener>(5);
	}

	public synchronized void addListener(InternalLicenseStateChangeListener listener)
	{
		// Duplicates are kept, so a listener added twice is notified twice, and one removal drops
		// only one occurrence.
		listeners.add(listener);
	}
	
	public synchronized void removeListener(InternalLicenseStateChangeListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Listeners run in registration order on the caller's thread, over the list as it stood when
	 * the call began. An exception from one listener stops delivery to the ones after it.
	 */
	public void notifyListeners(int event) 
	{
		List<InternalLicenseStateChangeListener> current;
		synchronized (this)
		{
			current = new ArrayList<InternalLicenseStateChangeListener>(listeners);
		}
		for (int i=0; i < current.size(); i++)
		{
			InternalLicenseStateChangeListener listener = current.get(i);
			listener.stateChanged(event);
		}
	}

}
