package com.tormevo.sanctuary.client.gateway.actions;

import com.tormevo.sanctuary.client.ILicenseable;

import org.eclipse.jface.action.Action;

/**
 * Adapter class which implements <code>ILicenseAction</code>. To build off this class simply extend
 * it and override the <code>isLicensed()</code> method; <code>licensedRun</code> calls
 * <code>run()</code> only when the given client is licensed.
 */
public class LicenseActionAdapter extends Action implements ILicenseAction {

	private String id, name;

	/**
	 * Default constructor for builders/extenders
	 */
	public LicenseActionAdapter(){
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Set the name of this action
	 * @param name
	 */
	public void setText(String name) {
		// The name is kept in this class's own field, and getText reads it back from there.
		this.name = name;
	}

	
	/**
	 * Get the name of this action
	 */
	public String getText() {
		return this.name;
	}
	
	public boolean errorExists() {
		return false;
	}

	public String getErrorMessage() {
		return null;
	}

	public boolean isLicensed() {
		return true;
	}
	
	/**
	 * The client must be non-null. run() happens only when the client reports itself licensed.
	 * This adapter's own isLicensed is not consulted.
	 */
	public boolean licensedRun(ILicenseable client) {
		if(client.isLicensed()) {
			run();
			return true;
		}
		return false;
	}

}
