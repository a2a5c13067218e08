/*
 * Callbacks for check-in policy outcomes: application shutdown, or a product/SKU reacquire error.
 */
package com.tormevo.sanctuary.client;

public interface ICheckinPolicyActionProvider {
	public void shutdown(int applicationId);
	public void reacquireLicenseError(int productId, int skuId);
}
