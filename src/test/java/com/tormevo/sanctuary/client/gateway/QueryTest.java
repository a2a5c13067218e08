/*
 * Checks the networked-licence visitor filters and the SanctLicenseUtil queries against managers
 * started on slips in a temporary folder. ids() turns products into sorted "id/sku" strings, so
 * the expected lists do not depend on visiting order.
 */
package com.tormevo.sanctuary.client.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.util.SanctLicenseUtil;
import com.tormevo.sanctuary.client.gateway.visitors.BlsNetworkedLicenseFilter;
import com.tormevo.sanctuary.client.gateway.visitors.ConcurrentNetworkedLicenseFilter;
import com.tormevo.sanctuary.client.gateway.visitors.FlexlmNetworkedLicenseFilter;
import com.tormevo.sanctuary.client.gateway.visitors.IFilter;
import com.tormevo.sanctuary.client.gateway.visitors.ProductLicenseVisitor;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class QueryTest extends GatewayHost {

	private static List<String> ids(Collection<Product> products) {
		// Sorting is by string, so "150/1" comes before "5001/1"; Stream.toList gives an
		// unmodifiable list.
		return products.stream().map(p -> p.getProductId() + "/" + p.getSkuId()).sorted().toList();
	}

	@Test
	public void visitorFiltersTheServerLicences() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "W1", "registered=true", product(1, 5001, 1, "licenseType=0", "serverType=0", "attr.sip=srv", "attr.sprt=27000"),
				product(2, 5001, 2, "licenseType=0", "serverType=1", "attr.hbtv=1", "attr.sip=srv", "attr.sprt=27000"),
				product(3, 150, 1, "licenseType=0", "serverType=0", "attr.sip=srv", "attr.sprt=27000"),
				product(4, 151, 1, "licenseType=1"));
		// W2 repeats 5001/1 with the same server, and the unfiltered visit below is expected to
		// list it once.
		slip(lic, "W2", "registered=true", product(1, 5001, 1, "licenseType=0", "serverType=0", "attr.sip=srv", "attr.sprt=27000"));
		start(lic);
		ProductLicenseVisitor visitor = new ProductLicenseVisitor();
		assertEquals(Arrays.asList("150/1", "151/1", "5001/1", "5001/2"), ids(visitor.visit((IFilter) null)));
		// The concurrent filter returns nothing until setAllLicenses(true). It then returns the
		// licenseType=0 products and drops 151/1.
		assertEquals(Arrays.asList(), ids(visitor.visit(new ConcurrentNetworkedLicenseFilter())));
		ConcurrentNetworkedLicenseFilter concurrent = new ConcurrentNetworkedLicenseFilter();
		concurrent.setAllLicenses(true);
		assertEquals(Arrays.asList("150/1", "5001/1", "5001/2"), ids(visitor.visit(concurrent)));
		// The BLS filter keeps the serverType=0 licences, 150/1 and 5001/1. The FlexNet filter
		// below keeps only serverType=1, which is 5001/2.
		assertEquals(Arrays.asList("150/1", "5001/1"), ids(visitor.visit(new BlsNetworkedLicenseFilter(true))));
		FlexlmNetworkedLicenseFilter flexlm = new FlexlmNetworkedLicenseFilter();
		flexlm.setAllLicenses(true);
		assertEquals(Arrays.asList("5001/2"), ids(visitor.visit(flexlm)));

		// For checkin: products of the registered id 5001 only, the same server licence once.
		assertEquals(Arrays.asList("5001/1", "5001/2"), ids(visitor.visit(null, true)));
		// A filter array combined with the checkin flag narrows the 5001 products to the
		// serverType=0 one.
		assertEquals(Arrays.asList("5001/1"), ids(visitor.visit(new IFilter[] { new BlsNetworkedLicenseFilter(true) }, true)));
	}

	@Test
	public void utilityQueriesReadTheManagerOfTheKey() throws Exception {
		File lic = folder.newFolder();
		// X1 holds a nagging temporary licence 160/1 and an updateable 160/2. X2 adds a second
		// registered serial, so two registered serials are expected.
		slip(lic, "X1", "registered=true", product(1, 160, 1, "naggy=true", "temporary=true"), product(2, 160, 2, "updateable=true"));
		slip(lic, "X2", "registered=true", product(1, 161, 1));
		SlmKey key = start(lic);
		// A key for a manager that was never started, on an empty folder.
		SlmKey none = new SlmKey(5, null, folder.newFolder());
		Product[] products = controller.getManager(key).getProductInfoSet();

		// No product is expected to be active, so no active product is found for id 160 and the
		// first product is not active.
		assertEquals(0, SanctLicenseUtil.getActiveProducts(160, key).length);
		assertFalse(SanctLicenseUtil.isActive(products[0], key));
		assertEquals(1, SanctLicenseUtil.getNaggingProducts(160, key).length);
		assertEquals(0, SanctLicenseUtil.getNaggingProducts(160, null).length);
		assertEquals(2, SanctLicenseUtil.getRegisteredSerials(key).length);
		// An unknown manager key gives null, while a null key gives an empty array; the two cases
		// differ.
		assertNull(SanctLicenseUtil.getRegisteredSerials(none));
		assertEquals(0, SanctLicenseUtil.getRegisteredSerials(null).length);
		assertTrue(SanctLicenseUtil.naggingLicenseExists(key));
		assertTrue(SanctLicenseUtil.updateableLicenseExists(key));
		assertFalse(SanctLicenseUtil.updateableLicenseExists(none));
		assertEquals(0, SanctLicenseUtil.getProducts(null, product -> true).length);
	}
}
