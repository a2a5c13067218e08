package com.tormevo.sanctuary.internal.client;

import com.tormevo.sanctuary.c8.EventHandler;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.ServerHeartbeat;

/**
 * This is class provides a very simple default implementation for the 
 * {@link com.tormevo.sanctuary.c8.EventHandler} interface. It does not
 * keep track of the events it receives.
 *
 */
public class DefaultEventHandler implements EventHandler
{

	/** This class is intended to be created and used by the API from within the package.
	 *  Accordingly, its only constructor is not publicly visible.
	 */
	DefaultEventHandler()
	{
	}
	
	/**
	 * Returns the incoming rc unchanged for every event except -1, where the result of handleError
	 * replaces it.
	 */
	public int handleEvent( int event, NetworkedLicense license, ServerHeartbeat heartbeat, int rc )
	{
		// -1 is the error event
		if ( event == -1 )
			rc = handleError( license, heartbeat );
		return rc;
	}

	// returns 2 to get aggressive, 1 to get lazy, 0 for normal operation
	int handleError( NetworkedLicense license, ServerHeartbeat hb )
	{
		switch ( license.getErrorCode() )
		{
			// Error code 0 is the only case that returns 2.
			case 0:
				return 2;

			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			{
				return 1;
			}

			case 4:
			case 17:
			case 18:
			{
				// A missing heartbeat counts as no grace left. Codes 4, 17 and 18 give 0 only
				// while grace is positive; otherwise they fall back to 1.
				long grace = hb == null ? 0 : hb.getGracePeriodLeft();
				if ( grace > 0 )
					return 0;
				else
					return 1;
			}

			//all other errors are super chronic, so be lazy
			default:
			{
				return 1;
			}
		}
	}
}
