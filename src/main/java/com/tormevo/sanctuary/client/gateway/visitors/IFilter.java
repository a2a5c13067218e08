package com.tormevo.sanctuary.client.gateway.visitors;

/**
 * A filter to apply to a collection
 * 
 *
 */
public interface IFilter {

	/**
	 * Returns true to keep obj. Any object may be passed, including null.
	 */
	public boolean accept(Object obj);
}
