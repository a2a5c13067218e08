package com.tormevo.sanctuary.client.gateway.visitors;

import java.util.Collection;

/**
 * Visitor for SLM client structures
 *
 */
public interface IVisitor<E> {

	/**
	 * Method to visit the structure
	 */
	public void visit();
	
	/**
	 * Method to visit the structure, using the given filter
	 * @param filter the filter to apply, may be null for no filter
	 * @return the collection of Objects found
	 */
	public Collection<E> visit(IFilter filter);
	
	/**
	 * Filtered visit variant selected by the forCheckin flag. A null filters array means no
	 * filtering.
	 */
	public Collection<E> visit(IFilter[] filters, boolean forCheckin);
	
	/**
	 * Method to visit the structure, using the given filter
	 * and a collection of prefiltered items to test for uniqueness
	 * @param filterable the collection of <code>E</code> to filter
	 * @param filters the filter to apply
	 * @return the collection of Objects found
	 */
	public Collection<E> visit(Collection<E> filterable, IFilter[] filters);
}
