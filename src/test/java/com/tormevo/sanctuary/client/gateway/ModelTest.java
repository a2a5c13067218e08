/*
 * Each test writes slips into a temporary folder and starts a manager on them. It then reads back
 * the manager's Product array and builds key sets on the controller's model for that manager.
 * products() stores the manager's key in the field, so it must run before any
 * controller.getModel(key) call.
 */
package com.tormevo.sanctuary.client.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rules of the licence model: set labels and look-ups, the model's sets, key details.
 */
public class ModelTest extends GatewayHost {
	/**
	 * Set by products() or directly by a test; every later model or manager look-up in the test
	 * uses it.
	 */
	private SlmKey key;

	/** Starts a manager on one registered slip of the given products and returns them. */
	private Product[] products(String... products) throws Exception {
		File lic = folder.newFolder();
		// Only one slip is written, serial K1, so every key built from these products has the
		// serial K1.
		slip(lic, "K1", "registered=true\n" + String.join("\n", products));
		key = start(lic);
		return controller.getManager(key).getProductInfoSet();
	}

	@Test
	public void setLabelNamesAtMostTwoProducts() throws Exception {
		Product[] p = products(product(1, 30, 1, "productLabel=A", "skuLabel=a", "licenseType=1"),
				product(2, 31, 1, "productLabel=B", "skuLabel=b", "licenseType=0", "serverType=1"),
				product(3, 32, 1, "productLabel=C", "skuLabel=c"),
				product(4, 33, 1, "licenseType=0", "serverType=0", "attr.pkgtitle=Pack"));
		ILicenseModel model = controller.getModel(key);
		// licenseType=1 is expected to read "Named User". A single product shows its product label
		// and sku label: "A" and "a".
		assertEquals("Named User Product A a", model.add(new Product[] { p[0] }, null, ILicenseKeySet.PERM_KEYS).getDescription());
		// With three products the label becomes "Product Suite" and names only the first two,
		// comma-separated, with "..." for the rest.
		assertEquals("Named User Product Suite A a,B b...", model.add(new Product[] { p[0], p[1], p[2] }, null, ILicenseKeySet.PERM_KEYS).getDescription());
		// licenseType=0 with serverType=1 is expected to read "FlexNet Concurrent".
		assertEquals("FlexNet Concurrent Product B b", model.add(new Product[] { p[1] }, null, ILicenseKeySet.PERM_KEYS).getDescription());
		// The first product decides the type: serverType=0 reads "ELC Concurrent". Its
		// attr.pkgtitle "Pack" replaces the product labels.
		assertEquals("ELC Concurrent Product Suite Pack", model.add(new Product[] { p[3], p[0] }, null, ILicenseKeySet.PERM_KEYS).getDescription());
	}

	@Test
	public void keySetFindsKeysBySerialOrCertificate() throws Exception {
		Product[] p = products(product(1, 40, 1, "attr.crtd=CERT"), product(2, 41, 1));
		ILicenseKeySet set = controller.getModel(key).add(p, "keys", ILicenseKeySet.PERM_KEYS);
		assertSame(p[0], set.findProduct(40, 1).getProduct());
		assertNull(set.findProduct(40, 2));
		// With the flag false the string matches the serial (K1). With true it matches the
		// certificate from attr.crtd, so CERT matches only with true. Product 41 has no
		// certificate, so it gives null.
		assertSame(p[0], set.findKey(40, 1, "K1", false).getProduct());
		assertSame(p[0], set.findKey(40, 1, "CERT", true).getProduct());
		assertNull(set.findKey(40, 1, "CERT", false));
		assertNull(set.findKey(41, 1, "CERT", true));
		assertTrue(set.contains("K1", false));
		assertTrue(set.contains("CERT", true));
		assertFalse(set.contains("CERT", false));

		// An empty product array gives an empty set, which add and remove then fill and empty
		// again.
		ILicenseKeySet added = controller.getModel(key).add(new Product[0], "added", ILicenseKeySet.PERM_KEYS);
		added.add(p[1]);
		assertSame(p[1], added.findKey(41, 1, "K1", false).getProduct());
		assertTrue(added.remove(p[1]));
		assertEquals(0, added.getTotalKeys());
	}

	@Test
	public void modelAddsRemovesAndGetsSets() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "R1", "registered=true", product(1, 50, 1, "attr.crtd=C"));
		// The unregistered slip U1 is expected to land in the model's UNREG_KEYS set.
		slip(lic, "U1", "registered=false", product(1, 51, 1));
		key = start(lic);
		ILicenseModel model = controller.getModel(key);
		ILicenseKeySet unregistered = model.get(ILicenseKeySet.UNREG_KEYS)[0];
		assertEquals("U1", unregistered.findSerialNumber("U1").getSerialNumber());
		ILicenseKeySet temp = model.add(controller.getManager(key).getProductInfoSet("R1"), "temp", ILicenseKeySet.TEMP_KEYS);
		// A set added with products and a name goes after the existing children. Adding a serial
		// set, below, goes at index 0.
		assertSame(temp, model.getChildren()[model.getChildren().length - 1]);
		ILicenseKeySet front = model.add(controller.getManager(key).getUnregisteredSerialSet());
		assertSame(front, model.getChildren()[0]);

		assertTrue(model.contains("U1", false));
		// contains finds U1, yet get returns no keys for it. Certificate C is expected to match
		// twice once R1's product is also in the temp set.
		assertEquals(0, model.get("U1", false).length);
		assertEquals(2, model.get("C", true).length);
		assertTrue(model.contains(ILicenseKeySet.TEMP_KEYS));
		model.remove(front);
		// Removing the front set leaves the original unregistered set as the only UNREG_KEYS set.
		assertEquals(Arrays.asList(unregistered), Arrays.asList(model.get(ILicenseKeySet.UNREG_KEYS)));
	}

	@Test
	public void keyDetailsFollowTheProduct() throws Exception {
		// LocalDate.toString gives the ISO date, so the expiry is always five days after the run
		// day and getDaysLeft reads "5 days".
		String in5 = "expires=" + LocalDate.now().plusDays(5);
		// Products 1 and 2 share 60/1 and server srv; port 0 and a past expiry make product 2 show
		// "srv" and "Expired". Plain enterprise and temporary products show no days.
		// enterpriseExactDate brings the days back.
		Product[] p = products(product(1, 60, 1, in5, "randomKey=a", "attr.sip=srv", "attr.sprt=8080"),
				product(2, 60, 1, "randomKey=b", "attr.sip=srv", "attr.sprt=0", "expires=2001-01-01"),
				product(3, 61, 1, "enterprise=true", in5),
				product(4, 61, 2, "enterprise=true", "enterpriseExactDate=true", in5),
				product(5, 62, 1, "temporary=true", in5));
		ILicenseModel model = controller.getModel(key);
		ILicenseKey[] keys = new ILicenseKey[p.length];
		// Each product gets its own set, so findProduct(60, 1) cannot return the other product
		// with the same id and sku.
		for (int i = 0; i < p.length; i++)
			keys[i] = model.add(new Product[] { p[i] }, null, ILicenseKeySet.PERM_KEYS).findProduct(p[i].getProductId(), p[i].getSkuId());
		assertEquals(Arrays.asList("5 days", "Expired", "", "5 days", ""), Arrays.asList(keys[0].getDaysLeft(), keys[1].getDaysLeft(), keys[2].getDaysLeft(), keys[3].getDaysLeft(), keys[4].getDaysLeft()));
		assertEquals(Arrays.asList("srv:8080", "srv", ""), Arrays.asList(keys[0].getServerAddress(), keys[1].getServerAddress(), keys[2].getServerAddress()));

		ILicenseKey again = model.add(new Product[] { p[0] }, null, ILicenseKeySet.PERM_KEYS).findProduct(60, 1);
		assertEquals(keys[0], again);
		assertEquals(keys[0].hashCode(), again.hashCode());
		// The two keys share id and sku yet differ, so key equality covers more than product id
		// and sku.
		assertNotEquals(keys[0], keys[1]);
	}
}
