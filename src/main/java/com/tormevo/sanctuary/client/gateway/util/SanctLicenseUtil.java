package com.tormevo.sanctuary.client.gateway.util;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

/**
 * Collection of convenience methods for interacting with SLM
 * 
 *
 */
public class SanctLicenseUtil {

	/**
	 * Convenience method for getting a filtered set of products from the manager.
	 * If the license manager is <code>null</code>, an empty array of products
	 * is returned.
	 * 
	 * @param manager the license manager
	 * @param filter the filter to use
	 * @return an array of licenses, may be empty
	 */
	public static Product[] getProducts(SanctLicenseManager manager,
			ILicenseFilter filter) {
		
		// A null manager gives an empty array. Otherwise the manager's filtered result is returned
		// unchanged.
		if(manager == null){
			return new Product[0];
		}
		
		return manager.getProductInfoSet(filter);
	}
	
	/**
	 * Returns the active products with the given productId
	 * @param productId the productId of the product to lookup
	 * @param key the publisher key, may not be null
	 * @return an array of Product's which are active, may be empty
	 */
	public static Product[] getActiveProducts(int productId, SlmKey key) {
		// A null key or an unregistered key both give an empty array, never null.
		if(key == null) {
			return new Product[0];
		}
		SanctLicenseManager manager = SanctLicenseController.
							getInstance().getManager(key);
		if(manager == null){
			return new Product[0];
		}
		// Keeps only products whose id equals productId and that this manager reports as active.
		ActiveLicenseFilter filter = new ActiveLicenseFilter(manager, productId);
		return getProducts(manager, filter);
	}
	
	/**
	 * Get the products for this product id that are 'nagging'
	 * @param productId the product id
	 * @param key the slm publisher key
	 * @return an array of products, may be empty if there are none
	 */
	public static Product[] getNaggingProducts(int productId, SlmKey key) {
		
		if(key == null) {
			return new Product[0];
		}
		SanctLicenseManager manager = SanctLicenseController.
							getInstance().getManager(key);
		if(manager == null){
			return new Product[0];
		}
		// Matches on product id and isNaggy() alone, so the manager's state does not affect the
		// result.
		NaggingLicenseFilter filter = new NaggingLicenseFilter(productId);
		
		return getProducts(manager, filter);
	}
	
	/**
	 * Determines if the <code>Product</code> p is active or not.
	 * If no manager is registered for the <code>SlmKey</code>, false is returned
	 * 
	 * @param p the <code>Product</code> to test, may not be <code>null</code>
	 * @param key the SLM <code>SlmKey</code> to test if it is SLM enabled
	 * @return <code>true</code> if the product is active, <code>false</code>
	 * if the product p or key are <code>null</code> and if the product is not active
	 */
	public static boolean isActive(Product p, SlmKey key){
		
		if(key == null || p == null){
			return false;
		}
		
		SanctLicenseManager manager = SanctLicenseController.
							getInstance().getManager(key);
		
		if(manager == null){
			return false;
		}
		
		// The filter is built from p's own id, so its id check always passes, and the result
		// reduces to manager.isActive(p).
		ActiveLicenseFilter filter = new ActiveLicenseFilter(manager, p.getProductId());
		
		return filter.accept(p);
	}
	
	/**
     * Accessor for the registered serials set.
     * 
     * @param key the slm publisher key
     * @return the registered serials, an empty array if key is <code>null</code>,
     * <code>null</code> if no manager is registered for the key
     */
	public static SerialNumber[] getRegisteredSerials(SlmKey key) {
		
		if(key == null){
			return new SerialNumber[0];
		}
		
		SanctLicenseManager manager = SanctLicenseController.
			getInstance().getManager(key);
		
		// Unlike the null-key case above, an unregistered key yields null, so callers must handle
		// both outcomes.
		if(manager == null){
			return null;
		}

		return manager.getRegisteredSerialSet();
	}
	
	/**
	 * Convenience method for a simple check to determine if there are unused
	 * nagging licenses
	 * @param key the slm publisher registry key
	 * @return true if there are temporary unused licenses, false otherwise
	 */
	public static boolean naggingLicenseExists(SlmKey key) {
		// The key goes straight to getManager without a null check. No manager, or a null or empty
		// temporary set, gives false.
		SanctLicenseManager mgr = SanctLicenseController.getInstance().getManager(key);
		if(mgr != null) {
			Product[] temp = mgr.getTempProductInfoSet();
			if(temp != null && temp.length > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Convenience method to check if there are updateable licenses
	 * matching the given SlmKey
	 * @param key the SlmKey, may not be null
	 * @return true if there are updateable licenses, false otherwise
	 */
	public static boolean updateableLicenseExists(SlmKey key) {
		// A missing manager, or a null or empty updateable set, gives false.
		SanctLicenseManager mgr = SanctLicenseController.getInstance().getManager(key);
		if(mgr != null) {
			Product[] products = mgr.getUpdateableProductInfoSet();
			if(products != null && products.length > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	
	
	private static final class ActiveLicenseFilter implements ILicenseFilter{

		private int productId;
		private SanctLicenseManager manager;
		
		public ActiveLicenseFilter(SanctLicenseManager manager, int productId) {
			this.manager = manager;
			this.productId = productId;
		}

		public boolean accept(Product product) {
			if(product != null && product.getProductId() == productId &&
					manager.isActive(product)){
				return true;
			}
			return false;
		}
		
	}
	
	private static final class NaggingLicenseFilter implements ILicenseFilter{

		private int productId;
		private SanctLicenseManager manager;
		
		public NaggingLicenseFilter(int productId) {
			this.productId = productId;
		}

		
		public boolean accept(Product product) {
			if(product != null && product.getProductId() == productId && 
					product.isNaggy()){
				return true;
			}
			return false;
		}
		
	}
}
