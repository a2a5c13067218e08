package com.tormevo.sanctuary.client.gateway.model;

/**
 * Element of the license model tree
 *
 */
public interface IModelElement {
	/**
	 * Shared zero-length array for elements without children.
	 */
	public static final Object[] EMPTY_ARRAY = new Object[0];
	/**
	 *  @return Returns the description text of the element
	 */
	public String getDescription();
	public boolean hasChildren();
	public Object[] getChildren();
	public Object getParent();
}
