/*
 * Declares one operation that orders two Product values by an int result.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.Product;

public interface ILicenseComparator {

	public  int compare(Product prod1, Product prod2);

}
