/*
 * Builds and holds the top level of a license tree: key sets grouped from a SanctLicenseManager's
 * temporary products, unregistered serials, registered serials and enterprise suites. The
 * constructor runs fill, which replaces the whole licenseKeySets array. The add, remove and clear
 * methods also swap in a new array instead of editing the old one, and the lookups scan whichever
 * array is current. getChildren hands out that same array as the tree's children, and getParent
 * returns null because the model is the root.
 */
package com.tormevo.sanctuary.client.gateway.impl;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class LicenseModelImpl implements ILicenseModel {
	private String desc;
	private SlmKey key;
	private ILicenseKeySet[] licenseKeySets;
	
	public LicenseModelImpl(SanctLicenseManager manager, String desc, SlmKey key) {
		this.desc = desc;
		// fill runs before key is assigned, so anything that calls getSlmKey while the sets are
		// being built gets null.
		fill(manager);
		this.key = key;
	}
	
	public String getDescription() {
		return desc;
	}
	public SlmKey getSlmKey() {
		return key;
	}
	public boolean hasChildren() {
		if(licenseKeySets !=null && licenseKeySets.length>0)
			return true;
		return false;
	}

	public Object[] getChildren() {
		// Returns the field array itself, not a copy; a null or empty field yields EMPTY_ARRAY
		// instead.
		return hasChildren()?licenseKeySets:EMPTY_ARRAY;
	}

	public Object getParent() {
		return null;
	}

	public synchronized void fill(SanctLicenseManager manager) {
		// Sets are added in a fixed order: temporary, unregistered, one per registered serial,
		// then enterprise suites.
		List<ILicenseKeySet> children = new ArrayList<ILicenseKeySet>(3);
		Product[] tempProducts = manager.getTempProductInfoSet();
		if (tempProducts != null && tempProducts.length>0) {
			ILicenseKeySet tempSet= new LicenseKeySetImpl(this,tempProducts,ILicenseModel.TEMPORARY,ILicenseKeySet.TEMP_KEYS);
			children.add(tempSet);
		}

		//if there are any unregistered serials, add them as one set
		boolean anyUnreg = manager.anyUnregistered();
		if (anyUnreg) {
			SerialNumber [] unregSerials = manager.getUnregisteredSerialSet();
			ILicenseKeySet unregSet = new LicenseKeySetImpl(this,unregSerials,ILicenseModel.UNREGISTERED,ILicenseKeySet.UNREG_KEYS);
			children.add(unregSet);
		}

		//only non-temp keys with same serial are grouped in one set
		SerialNumber [] regSerials = manager.getRegisteredSerialSet();
		for (int i =0; regSerials!=null && i < regSerials.length;i++) {
		  SerialNumber sn = regSerials[i];
		  Product [] permKeys = manager.getProductInfoSet(sn.getSerial());
		  permKeys = filterOutTemporaryKeys(permKeys);
		  // A serial gets no set here if its remaining keys are empty or start with an enterprise
		  // product; enterprise products are grouped into suites below.
		  if (permKeys!=null && permKeys.length > 0 && !permKeys[0].isEnterpriseInfo()) {
						ILicenseKeySet regSet = new LicenseKeySetImpl(this,permKeys,null,ILicenseKeySet.PERM_KEYS);
						children.add(regSet);	
		  }
		}

		Product [] products = manager.getProductInfoSet();
		HashSet<Integer> removed = new HashSet<Integer>();
		List<List<Product>> suites = new ArrayList<List<Product>>();
	    // Groups each ungrouped enterprise product with every ungrouped product that has the same
	    // crtd value, so [A enterprise x, B x, C enterprise y, D x] yields [A,B,D] and [C]. An
	    // enterprise product with no crtd value forms a suite on its own, and a non-enterprise
	    // product that matches no earlier enterprise product gets no suite.
	    for (int j=0; j<products.length; ++j) {
	    	Product p = products[j];
	    	if (p.isEnterpriseInfo() && !removed.contains(new Integer(j))) {
	    		List<Product> suite = new ArrayList<Product>();
	    		removed.add(new Integer(j));
				suite.add(p);
		        for (int k=0; k<products.length; ++k) {
		        	if (!removed.contains(new Integer(k))) {
			        	Product other = products[k];
			        	String crtd = p.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE);
			        	String otherCrtd = other.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE);
			        	if (crtd != null && otherCrtd != null && crtd.equals(otherCrtd)) {
			        		removed.add(new Integer(k));
			        		suite.add(other);
			        	}
		        	}
		        }
		        suites.add(suite);
	        }
	    }
	    // now add sets for suites and products
	    for (Iterator<List<Product>> itr=suites.iterator(); itr.hasNext();) {
	    	List<Product> suite = itr.next();
			ILicenseKeySet regSet = new LicenseKeySetImpl(this,suite.toArray(new Product[0]),null,ILicenseKeySet.PERM_KEYS);
		    children.add(regSet);
	    }

	    licenseKeySets = children.toArray(new ILicenseKeySet[0]);
	}


	/**
	 * Keeps the non-temporary products in their original order; the result is empty, not null,
	 * when all of them are temporary.
	 */
	private Product[] filterOutTemporaryKeys(Product[] permKeys) {
		List<Product> result = new ArrayList<Product>();
		for (Product product : permKeys) {
			if(!product.isTemporary()) {
				result.add(product);
			}
		}
		return result.toArray(new Product[result.size()]);
	}
	public void clear() {
		// An empty array rather than null keeps the length loops in contains and get from failing.
		licenseKeySets = new ILicenseKeySet[0];
	}
	
	private synchronized ILicenseKeySet addSet(ILicenseKeySet set,int index) {
		List<Object> copy = new ArrayList<Object>(Arrays.asList(getChildren()));
        // Clamps the index to 0..size, so -3 inserts first and 99 appends.
        if(index<0) index=0; else if(index>copy.size()) index = copy.size();
        copy.add(index,set);
        this.licenseKeySets = copy.toArray(new ILicenseKeySet[copy.size()]);
        return set;
	}
	public synchronized ILicenseKeySet add(ILicenseKeySet set) {
		// Inserts at the front.
		return addSet(set,0);
	}

	public synchronized ILicenseKeySet add(Product[] products,String desc,int category) {
		ILicenseKeySet set = new LicenseKeySetImpl(this,products,desc,category);
		// Appends after the existing sets.
		addSet(set,licenseKeySets.length);
		return set;
	}
	public synchronized ILicenseKeySet add(SerialNumber[] serials) {
		ILicenseKeySet set = new LicenseKeySetImpl(this,serials,ILicenseModel.UNREGISTERED,ILicenseKeySet.UNREG_KEYS);
		// Unregistered serials go first, ahead of every other set.
		addSet(set,0);
		return set;
	}

	
	public boolean contains(int type) {
		for(int i=0;i<licenseKeySets.length;i++) {
			ILicenseKeySet set = licenseKeySets[i];
			if(set.getCategory()==type)
				return true;
		}
		return false;
		
	}
	
	public boolean contains(String suiteId,boolean doNetworkedSearch) {
		for(int i=0;i<licenseKeySets.length;i++) {
			ILicenseKeySet set = licenseKeySets[i];
			if(set.contains(suiteId,doNetworkedSearch))
				return true;
		}
		return false;	
	}

	public synchronized boolean remove(ILicenseKeySet set) {
		List<Object> copy = new ArrayList<Object>(Arrays.asList(getChildren()));
        // Drops the first element equal to set; the method returns true whether or not one was
        // found.
        copy.remove(set);
        this.licenseKeySets = copy.toArray(new ILicenseKeySet[copy.size()]);
		return true;
	}

	public boolean equals(Object obj) {
		if(obj==null || !(obj instanceof ILicenseModel))
			return false;
		ILicenseModel model = (ILicenseModel)obj;
		// Two models match only on equal non-null descriptions; their sets are not compared.
		if(desc!=null && desc.equals((model.getDescription())))
			return true;
		return false;
	}
	
	public int hashSet() {
		return desc.hashCode();
	}
	
	public ILicenseKeySet[] get(int category) {
		List<ILicenseKeySet> list = new ArrayList<ILicenseKeySet>(licenseKeySets.length);
        for(int i=0;i<licenseKeySets.length;i++) {
        	ILicenseKeySet set = licenseKeySets[i];
        	if(set.getCategory()==category)
        		list.add(set);
        }
        return list.toArray(new ILicenseKeySet[list.size()]);
	}
	
	public ILicenseKeySet[] get(String suiteId,boolean doNetworkedSearch) {
		List<ILicenseKeySet> list = new ArrayList<ILicenseKeySet>(licenseKeySets.length);
        for(int i=0;i<licenseKeySets.length;i++) {
        	ILicenseKeySet set = licenseKeySets[i];
        	if(set.contains(suiteId,doNetworkedSearch)) 
        		if(set.getCategory()!=ILicenseKeySet.UNREG_KEYS) // unregistered sets are skipped
        			list.add(set);
        }
        return list.toArray(new ILicenseKeySet[list.size()]);
	}
}
