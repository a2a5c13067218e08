package com.tormevo.sanctuary.client;

/**
 * InternalLicenseStateChangeListener provides the interface for listeners 
 * that are interested in certain license related state changes for 
 * the purpose of UI feedback adirectored by the implementation.  
 *
 */
public interface InternalLicenseStateChangeListener {
	/** Attribute key for the heartbeat active flag */
	public static final String ATTR_HEARTBEAT_ACTIVE = "hbtv";

	/** Heartbeat flag value for success */
	public static final String HB_SUCCESS = "1";

	/** Heartbeat flag value for failure */
	public static final String HB_FAILURE = "0";

	/**
	 * Notify the UI that the license state has changed in some manner.  
	 * 
	 * @param state The type of state change that has occurred.
	 */
	public void stateChanged(int state);
}
