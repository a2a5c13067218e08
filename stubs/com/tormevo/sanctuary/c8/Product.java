/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One product licence of a slip, read from the slip's "product.N." entries (see LicensePackage).
 */
public class Product {
	private final SerialNumber serial;
	private final int productId;
	private final int skuId;
	private final String version;
	private final String productIdLabel;
	private final String skuLabel;
	private final String title;
	private final String platformName;
	private final String nonCommercialLabel;
	private final String termTypeLabel;
	private final int licenseType;
	private final int lserverType;
	private final boolean temporary;
	private final boolean trial;
	private final boolean term;
	private final boolean naggy;
	private final boolean updateable;
	private final boolean enterpriseInfo;
	private final boolean enterpriseInfoExactDate;
	private final LocalDate expires;
	private final String currentUpdateLevel;
	private final String randomKey;
	private final Map<String, String> customAttributes = new HashMap<String, String>();
	private NetworkedLicense license;

	Product(SerialNumber serial, Properties slip, String prefix) throws SanctException {
		this.serial = serial;
		productId = number(slip, prefix + "id", null);
		skuId = number(slip, prefix + "sku", null);
		version = slip.getProperty(prefix + "version", "");
		productIdLabel = slip.getProperty(prefix + "productLabel");
		skuLabel = slip.getProperty(prefix + "skuLabel");
		title = slip.getProperty(prefix + "title");
		platformName = slip.getProperty(prefix + "platform");
		nonCommercialLabel = slip.getProperty(prefix + "nonCommercialLabel");
		termTypeLabel = slip.getProperty(prefix + "termTypeLabel");
		licenseType = number(slip, prefix + "licenseType", "-1");
		lserverType = number(slip, prefix + "serverType", "-1");
		temporary = flag(slip, prefix + "temporary");
		trial = flag(slip, prefix + "trial");
		term = flag(slip, prefix + "term");
		naggy = flag(slip, prefix + "naggy");
		updateable = flag(slip, prefix + "updateable");
		enterpriseInfo = flag(slip, prefix + "enterprise");
		enterpriseInfoExactDate = flag(slip, prefix + "enterpriseExactDate");
		currentUpdateLevel = slip.getProperty(prefix + "updateLevel");
		randomKey = slip.getProperty(prefix + "randomKey", "");
		String date = slip.getProperty(prefix + "expires");
		try {
			expires = date == null ? null : LocalDate.parse(date.trim());
		} catch (DateTimeParseException e) {
			throw new SanctException("Slip " + serial + ": " + prefix + "expires is no date (yyyy-mm-dd): " + date);
		}
		String attributes = prefix + "attr.";
		for (String name : slip.stringPropertyNames()) {
			if (name.startsWith(attributes))
				customAttributes.put(name.substring(attributes.length()), slip.getProperty(name));
		}
	}

	private int number(Properties slip, String name, String def) throws SanctException {
		String value = slip.getProperty(name, def);
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			throw new SanctException("Slip " + serial + ": " + name + " is no number: " + value);
		}
	}

	private static boolean flag(Properties slip, String name) {
		return Boolean.parseBoolean(slip.getProperty(name, "false").trim());
	}

	public int getProductId() { return productId; }
	public int getSkuId() { return skuId; }
	public String getVersion() { return version; }
	public String getProductIdLabel() { return productIdLabel; }
	public String getSkuLabel() { return skuLabel; }
	public String getTitle() { return title; }
	public String getPlatformName() { return platformName; }
	public String getNonCommercialLabel() { return nonCommercialLabel; }
	public String getTermTypeLabel() { return termTypeLabel; }
	/** 0 concurrent, 1 named, -1 none. */
	public int getLicenseType() { return licenseType; }
	/** -1 no licence server, 0 ELC, 1 FLEXlm. */
	public int getLserverType() { return lserverType; }
	public boolean isBeliseInfo() { return lserverType == 0; }
	public boolean isFlexlmInfo() { return lserverType == 1; }
	public boolean isTemporary() { return temporary; }
	public boolean isTrial() { return trial; }
	public boolean isTerm() { return term; }
	public boolean isNaggy() { return naggy; }
	public boolean isUpdateable() { return updateable; }
	public boolean isEnterpriseInfo() { return enterpriseInfo; }
	public boolean isEnterpriseInfoExactDate() { return enterpriseInfoExactDate; }
	public String getCurrentUpdateLevel() { return currentUpdateLevel; }
	public String getRandomKey() { return randomKey; }
	public SerialNumber getSerial() { return serial; }
	public String getSerialNo() { return serial.getSerial(); }

	/** Days from today to the expiry date; a product with no expiry date never runs out. */
	public int getDaysLeft() {
		return expires == null ? Integer.MAX_VALUE : (int) ChronoUnit.DAYS.between(LocalDate.now(), expires);
	}

	/** The stand-in has no licence server, so none is ever connected (1 would be). */
	public int getLserverStatus() { return 0; }

	/** The stand-in lends nothing. */
	public long getBorrowedMillisLeft() { return 0; }

	public String getCustomAttributeValue(String name) { return customAttributes.get(name); }
	public void setCustomAttribute(String name, String value) { customAttributes.put(name, value); }
	public NetworkedLicense getLicense() { return license; }
	public void setLicense(NetworkedLicense license) { this.license = license; }

	public String toString() {
		return productId + "/" + skuId + " (" + serial + ")";
	}
}
