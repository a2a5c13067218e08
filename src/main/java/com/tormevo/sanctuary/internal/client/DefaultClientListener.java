package com.tormevo.sanctuary.internal.client;

import com.tormevo.sanctuary.client.ClientListener;

/**
 * This is class provides a very simple default implementation for the 
 * {@link com.tormevo.sanctuary.client.ClientListener} interface. It ignores
 * all licensing errors.
 *
 */
public class DefaultClientListener implements ClientListener
{
	/** This class is intended to be created and used by the API from within the package.
	 *  Accordingly, its only constructor is not publicly visible.
	 */
	DefaultClientListener()
	{
	}
	
	/**
	 * Does nothing. The message, remaining time and borrowing flag are dropped, and nothing is
	 * reported back to the caller.
	 */
	public void handleLicensingError( String errorMsg, long remainingTime, boolean isBorrowing )
	{

	}
}
