/*
 * Collects Product objects from every license manager the controller holds, ANDing an IFilter
 * array over each product. visit(IFilter[]) reads each manager's filtered product set. The checkin
 * variant reads the full set instead, keeps only products whose id appears in
 * ProductConfiguration, drops duplicates, and loads the borrower for each product it keeps. The
 * Collection overload filters a caller-supplied collection instead of querying managers.
 */
package com.tormevo.sanctuary.client.gateway.visitors;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Visitor to collect instances of Product from clients
 *
 */
public class ProductLicenseVisitor extends AbstractVisitor<Product> {

	private SanctLicenseController controller;
	
	public ProductLicenseVisitor(SanctLicenseController controller){
		this.controller = controller;
	}
	
	/**
	 * Without an explicit controller, the shared singleton controller is used.
	 */
	public ProductLicenseVisitor(){
		this.controller = SanctLicenseController.getInstance();
	}
	
	@Override
	public void visit() {
		SanctLicenseManager[] managers = controller.getManagers();
		if(managers == null){
			return;
		}
		
		for (int i = 0; i < managers.length; i++) {
			
			SanctLicenseManager  manager = managers[i];
			
			Product[] infos = manager.getProductInfoSet();
			
			if(infos == null){
				return;
			}

		}
		
	}

	@Override
	public Collection<Product> visit(IFilter[] filters) {
		ArrayList<Product> list =  new ArrayList<Product>();

		SanctLicenseManager[] managers = controller.getManagers();
		if(managers == null){
			// Null rather than an empty list means the controller reported no managers.
			return null;
		}
		
		for (int i = 0; i < managers.length; i++) {
			
			SanctLicenseManager  manager = managers[i];
			
			Product[] infos = manager.getProductInfoSetFiltered();
			
			
			if(infos == null){
				// A null product set from any manager ends the visit with null, so products
				// gathered from earlier managers are not returned.
				return null;
			}
			
			for (int j = 0; j < infos.length; j++) {
				
				Product info = infos[j];
				
				boolean accept = true;
				
				if(filters != null){
					
					for (int k = 0; k < filters.length; k++) {
						IFilter filter = filters[k];
						// A rejection does not stop the loop, so every filter's accept still runs;
						// this matters for filters with side effects such as
						// BlsNetworkedLicenseFilter loading a borrower.
						if(!filter.accept(info)){
							accept = false;
						}
					}
				}
				if(accept){
					list.add(info);
				}
			}
		}
		return list;
	}

	@Override
	public Collection<Product> visit(Collection<Product> filterable,
			IFilter[] filters) {
		
		Collection<Product> list = new ArrayList<Product>();
		// Null filters keep every element, in iteration order.
		Iterator<Product> itr = filterable.iterator();

		while(itr.hasNext()){
			
			Product info = itr.next();
			
			boolean accept = true;
			
			if(filters != null){
				
				for (int k = 0; k < filters.length; k++) {
					IFilter filter = filters[k];
					if(!filter.accept(info)){
						accept = false;
					}
				}
			}
			if(accept){
				list.add(info);
			}			
		}
		return list;
	}

	public Collection<Product> visit(IFilter[] filters, boolean forCheckin) {
		ArrayList<Product> list = new ArrayList<Product>();

		SanctLicenseManager[] managers = controller.getManagers();
		if (managers == null) {
			return null;
		}

		for (int i = 0; i < managers.length; i++) {

			SanctLicenseManager manager = managers[i];

			Product[] infos = manager.getProductInfoSet();
			
			if (infos == null) {
				return null;
			}

			for (int j = 0; j < infos.length; j++) {

				boolean found = false;
				Product info = infos[j];
				
				// A product whose id is absent from the configured list is skipped before any
				// filter runs.
				int[] prodIds = ProductConfiguration.getInstance().getProductIds();
				for (int prodId : prodIds) {
					
					//looking for a product id match
					if(info.getProductId() == prodId){
						found = true;
						break;
					}
				}
				
				if(found){
					
					
					boolean accept = true;

					if (filters != null) {

						for (int k = 0; k < filters.length; k++) {
							IFilter filter = filters[k];
							if (!filter.accept(info)) {
								accept = false;
							}
						}
					}
					// check for duplicates
					if (accept) {
						// The duplicate check runs before the borrower is loaded, so when two
						// managers report the same product only the first instance is loaded and
						// kept.
						if (list.isEmpty() || !productExists(info, list)) {
							manager.loadBorrower(info);
							list.add(info);
						}
					}
				}
			}
		}
		return list;
	}

	private boolean productExists(Product info, ArrayList<Product> list){
		for (Product p: list) {
			// Products match when id and sku are equal and version, "sip" and "sprt" are equal
			// ignoring case; for example, sip "A" and sip "a" count as duplicates.
			if(		(info.getProductId() == p.getProductId()) &&
					(info.getSkuId() == p.getSkuId()) &&
					(info.getVersion().equalsIgnoreCase(p.getVersion())) &&
					(info.getCustomAttributeValue("sip").equalsIgnoreCase(p.getCustomAttributeValue("sip"))) &&
					(info.getCustomAttributeValue("sprt").equalsIgnoreCase(p.getCustomAttributeValue("sprt"))) ) {
				return true;
			}
		}
		return false;
	}
}
