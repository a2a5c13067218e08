package com.tormevo.sanctuary.client.gateway;

/**
 * Implementations of this interface should provide a mechanism for enabling and
 * disabling the save capability in the IDE. The mechanism could be to enable or
 * disable the menu item or toggle button on a context menu. If such a switch is
 * not provided by the IDE, it is the clients responsibility to disallow saving
 * of any resources while this is enabled
 * 
 */

public interface ISanctLicenseSaveProvider
{
	/**
	 * Allows saving of resources within the application.
	 */
	public void enableSave();

	/**
	 * Disallows saving of resources within the application.
	 */
	public void disableSave();



}
