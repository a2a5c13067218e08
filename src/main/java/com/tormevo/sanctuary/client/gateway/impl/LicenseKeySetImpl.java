/*
 * Holds a described group of license keys built from either Products or SerialNumbers, each
 * wrapped in a LicenseKeyImpl whose parent is this set. A Product group with no given description
 * gets one composed from its first product's server and license type and up to two product names.
 * add and remove rebuild the key array from a sorted copy. The finders search that array, and
 * findKey first checks the Product or SerialNumber last passed to add. getChildren sorts the live
 * array in place.
 */
package com.tormevo.sanctuary.client.gateway.impl;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * Default implementation of the ILicenseKeySet interface.
 *
 * @see ILicenseKeySet
 */
public class LicenseKeySetImpl implements ILicenseKeySet {
	private String desc;
	
	private ILicenseModel parent;

	private ILicenseKey[] licenseKeys;

	private int category=-1;
	
	/**
	 * Comparator implementation which compares two key entries. Keys in the form of <code>Product</code>
	 * will attempt to compare the concat value of the product name and the sku.
	 */
	private class LicenseKeyComparator implements Comparator<ILicenseKey> {
		
		/**
		 * Orders null keys first, then orders by description, falling back to serial numbers when
		 * either description is null; if a serial is also null the keys count as equal.
		 */
		public int compare(ILicenseKey key1, ILicenseKey key2) {
			//Check for easy equality
			if(key1==key2) return 0;
			
			if(key1==null) return -1;
			if(key2==null) return 1;
			
			String desc1 =	key1.getDescription(), 
			desc2 =	key2.getDescription();
			
			// if description is null for either key, attempt to compare serial numbers instead.
			if(desc1==null || desc2==null) {
				desc1 =	key1.getSerialNumber();
				desc2 =	key2.getSerialNumber();
			}
			
			if(desc1==null || desc2==null) return 0;
			return desc1.compareTo(desc2);
		}
	};
	
	private static final char DELIMITER = ',';
	private static final String SPACER = " "; //$NON-NLS-1$ 
	private static final String ELIPSES = "..."; //$NON-NLS-1$ 
	private static final String LTYPE_NONE_LABEL = ""; //$NON-NLS-1$ 
	private static final String LTYPE_NAMED_LABEL = Messages.LicenseKeySetImpl_named;
	private static final String LTYPE_CONCURRENT_LABEL = Messages.LicenseKeySetImpl_concurrent;
	private static final String PRODUCT_SUITE = Messages.LicenseKeySetImpl_product_suite;
	private static final String PRODUCT = Messages.LicenseKeySetImpl_product;
	private static final String ATTR_PKG_TITLE = "pkgtitle"; //$NON-NLS-1$ 
	private static final int MAX_NAMES = 2;
	/**
	 * Set only by add(Product) and add(SerialNumber); remove leaves both unchanged.
	 */
	private Product lastAddedProduct;
	private SerialNumber lastAddedSerial;
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * children must be non-null: fill reads its length, and so does setDescription when
	 * description is null.
	 */
	protected LicenseKeySetImpl(ILicenseModel parent, Product []children, String description, int category) {
		setDescription(description, children);
		this.parent = parent;
		this.category = category;
		fill(children);
	}

	protected LicenseKeySetImpl(ILicenseModel parent, SerialNumber []children, String description, int category) {
		this.desc = description;
		this.parent = parent;
		this.category = category;
		fill(children);
	}
	
	public int getTotalKeys(){
		return hasChildren() ? licenseKeys.length : 0;
	}
	
	public int getCategory(){
		return category;
	}

	private void setDescription(String description, Product[] children) {
		StringBuffer label = new StringBuffer();
		String lTypeLabel = null;
		String serverType = null;
		// A given description is used as is, and the products are not read.
		if (description != null) {
			desc = description;
			return;
		}

		for (int i = 0; i < children.length; i++) {
			// total is the index of the last product named, capped at MAX_NAMES - 1. With 5
			// children total is 1: indices 0 and 1 are named with a comma between them, and "..."
			// follows the last, since products were left out.
			int total = children.length <= MAX_NAMES ? children.length - 1 : MAX_NAMES - 1;
			if (i > total)
				break;
			Product child = children[i];
			StringBuffer name = new StringBuffer();
			// Server type, license type and the suite/product word come from the first child only;
			// when isFlexlmInfo and isBeliseInfo both hold, ELC wins because it is assigned
			// second.
			if (i == 0) {
				serverType = null;
				if(child.isFlexlmInfo()) serverType = ILicenseModel.FLEXNET;
				if(child.isBeliseInfo()) serverType = ILicenseModel.ELC;
				if(serverType!=null)
					name.append(serverType).append(SPACER);

				lTypeLabel = getLicenseTypeLabel(child);
				name.append(lTypeLabel).append(SPACER);
				if (children.length > 1) {
					name.append(PRODUCT_SUITE);
				} else {
					name.append(PRODUCT);
				}
				name.append(SPACER);
				// A non-empty pkgtitle attribute ends the label with that title and leaves out the
				// product names.
				String title = child.getCustomAttributeValue(ATTR_PKG_TITLE);
				if(title!=null && !EMPTY_STRING.equals(title)) {
					name.append(title);
					label.append(name);
					break;
				}
			}
			name.append(child.getProductIdLabel()).append(SPACER).append(child.getSkuLabel());
			if(i<total) name.append(DELIMITER);
			label.append(name);
			// "..." only where products were left out of the label.
			if(i==total && children.length > MAX_NAMES) label.append(ELIPSES);
		}
		desc = label.toString();
	}

	private String getLicenseTypeLabel(Product child) {
		switch (child.getLicenseType()) {
		case 0:
			return LTYPE_CONCURRENT_LABEL;
		case 1:
			return LTYPE_NAMED_LABEL;
		default:
			return LTYPE_NONE_LABEL;
		}
	}

	public String getDescription() {
		return desc;
	}

	public boolean hasChildren() {
		if(licenseKeys!=null && licenseKeys.length>0) {
			return true;
		}
		return false;
	}

	/**
	 * Sorting happens on every call and reorders the stored array itself, so findProduct and
	 * findKey see sorted order afterwards; the returned array is that same array.
	 */
	public Object[] getChildren() {
		if(hasChildren()) {
			Arrays.sort(licenseKeys, new LicenseKeyComparator());
			return licenseKeys;
		}
		return EMPTY_ARRAY;
	}

	public Object getParent() {
		return parent;
	}

	public synchronized boolean remove(ILicenseKey key) {
		// The copy comes from getChildren, so it is sorted. ArrayList.remove drops the first
		// element that the given key's equals accepts, and true is returned whether or not one
		// matched.
		List<Object> copy = new ArrayList<Object>(Arrays.asList(getChildren()));
		copy.remove(key);
		licenseKeys = copy.toArray(new ILicenseKey[copy.size()]);
		return true;
	}
	
	public synchronized boolean remove(SerialNumber number) {
		return remove(new LicenseKeyImpl(this, number));
	}
	
	public synchronized boolean remove(String serial) {
		// A serial-only key compares serials, so this removes the first key, serial- or
		// Product-backed, whose getSerialNumber equals serial; a null serial removes nothing.
		return remove(new LicenseKeyImpl(this, serial));
	}

	public synchronized boolean remove(Product product) {
		return remove(new LicenseKeyImpl(this, product));
	}
	
	public synchronized ILicenseKey add(ILicenseKey key) {
		List<Object> copy = new ArrayList<Object>(Arrays.asList(getChildren()));
		// New keys go to the front of the sorted copy and stay there until the next getChildren
		// call sorts again.
		copy.add(0, key);
		licenseKeys = copy.toArray(new ILicenseKey[copy.size()]);
		return key;
	}
	
	public synchronized ILicenseKey add(SerialNumber number) {
		ILicenseKey key = new LicenseKeyImpl(this, number);
		add(key);
		lastAddedSerial = number;
		return key;
	}

	public synchronized ILicenseKey add(Product product) {
		ILicenseKey key = new LicenseKeyImpl(this, product);
		add(key);
		lastAddedProduct = product;
		return key;
	}

	public ILicenseKey findSerialNumber(String serialNumber) {
		// With ids of -1, a Product-backed key matches only if its product and sku ids are both
		// -1, while serial-only keys match on serial alone.
		return findKey(-1, -1, serialNumber, false);
	}
	
	public ILicenseKey findProduct(int productId, int skuId) {
		// Returns the first key in the array's current order whose Product has both ids, skipping
		// serial-only keys.
		for (int i = 0; i < licenseKeys.length; i++) {
			ILicenseKey key = licenseKeys[i];
			if (key.getProduct() != null) {
				Product prd = key.getProduct();
				if (prd.getProductId() == productId && prd.getSkuId() == skuId) {
					return key;
				}
			}
		}
		return null;
	}
	
	public ILicenseKey findKey(int productId, int skuId, String suiteId, boolean doNetworkedSearch) {
		if(suiteId==null) return null;

		String sid = EMPTY_STRING;
		// The last added Product is tried first, and a match returns a new key wrapping it rather
		// than the stored instance. With doNetworkedSearch the CRTD attribute replaces the serial,
		// and a missing value counts as empty text, so suiteId "" matches a Product that has none.
		if(lastAddedProduct!=null) {
			sid = lastAddedProduct.getSerialNo();
			if(doNetworkedSearch) {
				sid = lastAddedProduct.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE);
			}
			if(sid==null) sid = EMPTY_STRING;
			if(productId==lastAddedProduct.getProductId() && 
					skuId == lastAddedProduct.getSkuId() && 
					sid.equals(suiteId)) {
				return new LicenseKeyImpl(this, lastAddedProduct);
			} 
		}
		
		// The last added SerialNumber matches on serial alone, whatever the ids.
		if(lastAddedSerial!=null && lastAddedSerial.getSerial().equals(suiteId)) {
			return new LicenseKeyImpl(this, lastAddedSerial);
		}
		
		// The scan applies the same rules to the stored keys and returns the stored instance.
		for (int i = 0; i < licenseKeys.length; i++) {
			ILicenseKey key = licenseKeys[i];
			if (key.getProduct() != null) {
				Product prd = key.getProduct();
				String s = prd.getSerialNo();
				if(doNetworkedSearch) {
					s = prd.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE);
				}
				if(s==null) s = EMPTY_STRING;
				if (prd.getProductId() == productId && prd.getSkuId() == skuId && suiteId.equals(s)) {
					return key;
				}
			} else if (key.getSerialNumber()!=null && key.getSerialNumber().equals(suiteId)) {
				return key;
			}
		}
		return null;
	}
	

	public boolean contains(String suiteId, boolean doNetworkedSearch){
		if(suiteId==null) return false;
		for (int i = 0; i < licenseKeys.length; i++) {
			ILicenseKey key = licenseKeys[i];
			if (key.getProduct() != null) {
				Product prd = key.getProduct();
				// Unlike findKey, this ignores the ids, and a missing serial or CRTD attribute
				// never matches, since suiteId is non-null here.
				if((!doNetworkedSearch && suiteId.equals(prd.getSerialNo())) || 
						(doNetworkedSearch && suiteId.equals(prd.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE)))) {
					return true;
				}
			} else if (key.getSerialNumber()!=null && key.getSerialNumber().equals(suiteId)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ILicenseKeySet))
			return false;
		ILicenseKeySet set = (ILicenseKeySet) obj;
		// Keys are compared pairwise in array order against the other set's getChildren, which
		// sorts when the other set is a LicenseKeySetImpl; this set's own array is used in its
		// current order.
		if (set.getChildren() != null) {
			if (set.getChildren().length != licenseKeys.length)
				return false;
		}
		Object[] setChildren = set.getChildren();

		for (int i = 0; i < licenseKeys.length; i++) {
			ILicenseKey licenseKey = licenseKeys[i];
			if (!licenseKey.equals(setChildren[i])) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// Sets with the same description share a hash whatever their keys.
		return desc.hashCode();
	}

	/**
	 * Each stored key gets this set as its parent and keeps the children's order.
	 */
	private void fill(Product []children) {
		licenseKeys = new ILicenseKey[children.length];
		for (int i = 0; i < children.length; i++) {
			Product p = children[i];
			licenseKeys[i] = new LicenseKeyImpl(this, p);
		}
	}

	private void fill(SerialNumber []children) {
		licenseKeys = new ILicenseKey[children.length];
		for (int i = 0; i < children.length; i++) {
			SerialNumber sn = children[i];
			licenseKeys[i] = new LicenseKeyImpl(this, sn);
		}
	}
	
}
