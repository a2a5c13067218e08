package com.tormevo.sanctuary.client.gateway.actions;

import com.tormevo.sanctuary.client.ILicenseable;

import org.eclipse.jface.action.IAction;

/**
 * Interface which a 'license' action must conform to. The license
 * action can be integrated directly into a Menu using the <code>actionSet
 * </code> schema of the menu contribution extension point.
 */
public interface ILicenseAction extends IAction {
	/**
	 * Error state for the action if there is a problem
	 */
	public boolean errorExists();
	
	/**
	 * Error message to present in the event of an error.
	 */
	public String getErrorMessage();
	
	/**
	 * Check if the client application queried to build up the action has license rights.
	 */
	public boolean isLicensed();
	
	/**
	 * Allow the application to query this client for rights and perform
	 * a corresponding job if there is license support.
	 *  
	 * @param client application performing the query. See {@link ILicenseable}
	 * for further details.
	 */
	public boolean licensedRun(ILicenseable client);
}
