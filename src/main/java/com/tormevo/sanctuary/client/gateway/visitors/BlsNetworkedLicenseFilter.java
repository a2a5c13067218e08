package com.tormevo.sanctuary.client.gateway.visitors;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

/**
 * Filter for BLS networked product licenses. The borrower is loaded for
 * each accepted license.
 *
 */

public class BlsNetworkedLicenseFilter extends ConcurrentNetworkedLicenseFilter {

	/**
	 * Default Constructor
	 */
	public BlsNetworkedLicenseFilter(){}
	
	/**
	 * Constructor, specify filtering all licenses or not
	 * @param allLicenses
	 */
	public BlsNetworkedLicenseFilter(boolean allLicenses) {
		super.setAllLicenses(allLicenses);
	}
	
	/**
	 * On top of the concurrent check, the product must report isBeliseInfo(). As a side effect,
	 * each accepted product has its borrower loaded through the first registered manager. With no
	 * managers, the product is still accepted but no borrower is loaded.
	 */
	@Override
	public boolean accept(Object obj) {
		
		boolean accept = super.accept(obj);
		
		if(!accept){
			return accept;
		}
		
		if(obj instanceof Product){
			accept = ((Product) obj).isBeliseInfo();
			if(accept){
				SanctLicenseManager[] managers = SanctLicenseController.getInstance().getManagers();
				if(managers != null && managers.length > 0){
					managers[0].loadBorrower( (Product)obj  );
				}
			}
		}
		return accept;
	}

}
