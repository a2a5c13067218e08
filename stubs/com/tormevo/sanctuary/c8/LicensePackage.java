/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A slip: a *.slip file in java.util.Properties form holding "serial", "registered", "eslip" and
 * its products as "product.1.id", "product.1.sku", ... numbered from 1 (the README lists them).
 * An eSlip is a slip that a licence renewal may renew.
 */
public class LicensePackage implements IESlipRenewalProfile {
	private final SerialNumber serial;
	private final boolean registered;
	private final boolean eSlip;
	private final Product[] products;

	private LicensePackage(Properties slip) throws SanctException {
		String sn = slip.getProperty("serial");
		if (sn == null || sn.trim().isEmpty())
			throw new SanctException("Slip has no serial.");
		serial = new SerialNumber(sn.trim());
		registered = Boolean.parseBoolean(slip.getProperty("registered", "false").trim());
		eSlip = Boolean.parseBoolean(slip.getProperty("eslip", "false").trim());
		List<Product> list = new ArrayList<Product>();
		for (int i = 1; slip.getProperty("product." + i + ".id") != null; i++)
			list.add(new Product(serial, slip, "product." + i + "."));
		products = list.toArray(new Product[list.size()]);
	}

	/**
	 * Reads one slip file.
	 */
	public static LicensePackage read(File file) throws SanctException {
		Properties slip = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			slip.load(in);
		} catch (IOException | IllegalArgumentException e) {
			throw new SanctException("Cannot read slip " + file + ": " + e.getMessage());
		}
		return new LicensePackage(slip);
	}

	public SerialNumber getSerial() { return serial; }
	public boolean isRegistered() { return registered; }
	public boolean isESlip() { return eSlip; }
	public Product[] getProductLicenses() { return products.clone(); }

	public String toString() {
		return serial.getSerial();
	}
}
