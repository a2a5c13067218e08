/*
 * Narrows the parent's concurrent networked licenses to those whose Product reports Flexlm info;
 * anything the parent rejects is returned as rejected unchecked.
 */
package com.tormevo.sanctuary.client.gateway.visitors;

import com.tormevo.sanctuary.c8.Product;

/**
 * A filter that gets only Flexlm Networked Licenses
 *
 */
public class FlexlmNetworkedLicenseFilter extends ConcurrentNetworkedLicenseFilter {

	@Override
	public boolean accept(Object obj) {
		
		boolean accept = super.accept(obj);
		
		if(!accept){
			return accept;
		}
		
		if(obj instanceof Product){
			accept = ((Product) obj).isFlexlmInfo();
		}
		return accept;
	}

}
