package com.tormevo.sanctuary.client.gateway.visitors;

import java.util.Collection;

/**
 * Partial implementation for visitors, providing the heavy lifting for the actual
 * visit methods implemented by subclasses
 *
 *
 * @param <E> the <code>Class</code> to collect
 */
public abstract class AbstractVisitor<E> implements IVisitor<E> {

	/**
	 * Method to visit the structure
	 */
	public abstract void visit();
	
	/**
	 * Method to visit the structure, using the given filters. 
	 * @param filters the filters to apply, may be <code>null</code> or empty array
	 * @return the collection of Objects found
	 */
	public abstract Collection<E> visit(IFilter[] filters);

	/**
	 * Applies the filters to the supplied collection instead of to the registered managers.
	 */
	public abstract Collection<E> visit(Collection<E> filterable, IFilter[] filters);
	
	/**
	 * A single filter is wrapped in a one-element array. A null filter becomes a null array, which
	 * means no filtering.
	 */
	public Collection<E> visit(IFilter filter) {
		IFilter[] filters = null;
		if(filter != null){
			filters = new IFilter[]{ filter };
		}
		return visit(filters);
	}
	
	

}
