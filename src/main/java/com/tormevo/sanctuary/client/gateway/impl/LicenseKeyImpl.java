/*
 * Presents one license entry for a license view, backed either by a Product or by a bare serial
 * number. When no Product is held, the getters fall back to empty text, defaults or a message, and
 * only the serial is available. Equality and hashing follow the Product's ids when there is one
 * and the serial otherwise. Remaining-time text is formatted by the span helper of the first
 * manager that SanctLicenseController reports.
 */
package com.tormevo.sanctuary.client.gateway.impl;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.Span;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.LicenseClientRegistry;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

/**
 * Default implementation of the ILicenseKey interface.
 *
 * @see ILicenseKey
 */
public class LicenseKeyImpl implements ILicenseKey {
	private ILicenseKeySet parent;

	private Product product;

	private String serial;

	/**
	 * Milliseconds in one day, 86,400,000. It fits an int, but day counts are cast to long before
	 * multiplying, because 30 days already gives 2,592,000,000, past the int maximum.
	 */
	static final int DAYS_MILLIS = 24 * 60 * 60 * 1000;

	protected LicenseKeyImpl(ILicenseKeySet parent, Product productInfo) {
		this.parent = parent;
		product = productInfo;
		// The serial is read from the Product once, so getSerialNumber returns the value it had at
		// construction.
		serial = product.getSerialNo();
	}

	protected LicenseKeyImpl(ILicenseKeySet parent, SerialNumber sn) {
		this.parent = parent;
		product = null;
		serial = sn.getSerial();
	}

	protected LicenseKeyImpl(ILicenseKeySet parent, String serial) {
		this.parent = parent;
		product = null;
		this.serial = serial;
	}

	public String getSerialNumber() {
		return serial != null ? serial : ""; //$NON-NLS-1$
	}

	public String getSku() {
		return product == null || product.getSkuLabel() == null ? "" : product.getSkuLabel(); //$NON-NLS-1$
	}
		

	/**
	 * Prefers the Product's title, then "idLabel skuLabel" when both labels exist, then whichever
	 * label is present.
	 */
	public String getProductTitle() {
		if(product==null) {
			return Messages.LicenseKeyImpl_2;
		}
		
		if(product.getTitle()!=null) return product.getTitle();

		if(product.getProductIdLabel()!=null && product.getSkuLabel()!=null ) {
			return new StringBuilder(product.getProductIdLabel()).append(" ").append(product.getSkuLabel()).toString(); //$NON-NLS-1$
		} else if(product.getProductIdLabel()==null) {
			return product.getSkuLabel();
		} else if (product.getSkuLabel()==null) {
			return product.getProductIdLabel();
		}
		
		return Messages.LicenseKeyImpl_2;
	}
	
	public String getPlatformName() {
		return product == null || product.getPlatformName() == null ? "" : product.getPlatformName(); //$NON-NLS-1$
	}

	public String getNonCommercialLabel() {
		return product == null || product.getNonCommercialLabel() == null ? "" : product.getNonCommercialLabel(); //$NON-NLS-1$
	}

	public String getTermTypeLabel() {
		return product == null || product.getTermTypeLabel() == null ? "" : product.getTermTypeLabel(); //$NON-NLS-1$
	}

	public String getIsTrial() {
		return product != null ? product.isTrial() ? Messages.LicenseKeyImpl_YES : Messages.LicenseKeyImpl_NO : ""; //$NON-NLS-1$

	}

	public String getUpdateLevel() {
		String updateLevel = null;
		if (product != null) {
			updateLevel = product.getCurrentUpdateLevel();
		}
		if (updateLevel == null) {
			updateLevel = "0.0"; //$NON-NLS-1$
		}
		return updateLevel;
	}

	public Product getProduct() {
		return product;
	}

	public boolean isRegistered() {
		// Temporary products count as unregistered, the same as serial-only keys.
		if (product == null || product.isTemporary()) {
			return false;
		}
		return true;
	}

	public String getDescription() {
		StringBuffer buffer = new StringBuffer();
		if (product != null) {
			buffer.append(product.getProductIdLabel());
			buffer.append(" "); //$NON-NLS-1$
			buffer.append(product.getSkuLabel());
			return buffer.toString();
		}
		return serial;
	}

	public boolean hasChildren() {
		return false;
	}

	public Object[] getChildren() {
		return EMPTY_ARRAY;
	}

	public Object getParent() {
		return parent;
	}

	public boolean isBorrowing() {
		if (product == null)
			return false;
		NetworkedLicense n = product.getLicense();
		// Borrowing means the Product's networked license still has more than zero borrowing time
		// left.
		return n != null ? n.getBorrowingLeft() > 0 : false;
	}

	public String getDaysLeft() {
		if (product == null)
			return ""; //$NON-NLS-1$
		Span s = getSpan();
		// A temporary product shows the grace period of the client registered for its product and
		// sku ids; a 14-day grace period becomes 1,209,600,000 ms. Without such a client, a
		// positive grace period or a span helper, the text is empty.
		if (product.isTemporary()) {
			ILicenseable client = LicenseClientRegistry.getInstance().getLicensableClient(product.getProductId(), product.getSkuId());
			if (client == null) {
				return ""; //$NON-NLS-1$
			}
			int gracePeriod = client.getGracePeriod();
			long millisLeft = (long) gracePeriod * DAYS_MILLIS;
			if (gracePeriod > 0 && s != null) {
				return s.getString(millisLeft, 16, 2, 1);
			}
			return ""; //$NON-NLS-1$
		}

		// decide if this licensed comp is of enterprise nature. if so,
		// check if enterprise information is for an exact date or not
		if (product.isEnterpriseInfo() && !product.isEnterpriseInfoExactDate()) {
			return ""; //$NON-NLS-1$
		}
		// Non-temporary products count down their own days left, and a count of zero or less shows
		// the expired message before any formatting.
		long millisLeft = ((long) product.getDaysLeft()) * DAYS_MILLIS;
		if (millisLeft <= 0) {
			return Messages.LicenseKeyImpl_expired;
		}
		if (s != null) {
			return s.getString(millisLeft, 16, 2, 1);
		}
		return ""; //$NON-NLS-1$
	}

	public boolean isTerm() {
		if (product != null && product.isTerm()) {
			return true;
		}
		return false;
	}

	public boolean isTrial() {
		if (product != null && product.isTrial()) {
			return true;
		}
		return false;
	}

	public boolean isEnterpriseInfo() {
		if (product != null && product.isEnterpriseInfo()) {
			return true;
		}
		return false;
	}

	public String getServerType() {
		if (product == null)
			return ""; //$NON-NLS-1$
		// Only server types 0 and 1 have labels; any other value gives empty text.
		switch (product.getLserverType()) {
		case 0:
			return ILicenseModel.ELC;
		case 1:
			return "FLEXlm"; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}

	public String getServerAddress() {
		if (product == null)
			return ""; //$NON-NLS-1$
		String serverAddress = product.getCustomAttributeValue("sip");//$NON-NLS-1$
		String serverPort = product.getCustomAttributeValue("sprt");//$NON-NLS-1$
		// Both the address and the port attributes must exist. The port must parse as an int, or
		// parseInt throws NumberFormatException. A port of 0 or less is left out, while "lic" with
		// "27000" gives "lic:27000".
		if (serverAddress == null || serverPort == null) {
			return ""; //$NON-NLS-1$
		}
		if (Integer.parseInt(serverPort) > 0) {
			return serverAddress + ":" + serverPort; //$NON-NLS-1$
		}
		return serverAddress;
	}

	public String getBorrowedTimeLeft() {
		if (!isBorrowing())
			return ""; //$NON-NLS-1$
		// isBorrowing returned true, so product is non-null here.
		NetworkedLicense n = product.getLicense();
		Span s = getSpan();
		if (s != null && n != null) {
			return s.getString(n.getBorrowingLeft(), 28, 2, 1);
		}
		return ""; //$NON-NLS-1$
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ILicenseKey))
			return false;
		ILicenseKey key = (ILicenseKey) obj;
		// A Product-backed key equals only another key whose Product has the same product id, sku
		// id and random key. A serial-backed key compares its serial with the other key's
		// getSerialNumber, whatever backs that other key.
		if (product != null) {
			Product cmp = key.getProduct();
			if (cmp != null) {
				if (cmp.getProductId() != product.getProductId()
						|| cmp.getSkuId() != product.getSkuId() 
						|| !cmp.getRandomKey().equals(product.getRandomKey()))
					return false;
				return true;
			} else {
				return false;
			}
		} else if (serial != null) {
			String cmp = key.getSerialNumber();
			return serial.equals(cmp);
		}
		return false;
	}
	

	public int hashCode() {
		// Only the product and sku ids feed the hash, so keys that equals accepts (it also
		// compares the random key) still share a hash; ids 12 and 3 hash the text "123".
		if (product != null)
			return (new StringBuffer()).append(product.getProductId())
			.append(product.getSkuId())
			.toString().hashCode();
		if (serial != null)
			return (new StringBuffer(serial)).toString().hashCode();
		return 0;
	}

	/**
	 * Returns null when the controller has no managers, and callers then give empty text where
	 * they would have formatted a time.
	 */
	private Span getSpan() {
		SanctLicenseController controller = SanctLicenseController.getInstance();
		SanctLicenseManager[] managers = controller.getManagers();
		// Don't care which manager here, any span helper will do
		if (managers != null && managers.length > 0) {
			return managers[0].getSpanHelper();
		}
		return null;
	}
	
	public String getCertificateNumber() {
		if(product==null) return "";
		// The certificate number is the Product's CRTD custom attribute, or empty text when it is
		// missing or the key is serial-only.
		String crtd = product.getCustomAttributeValue(ILicenseModel.CRTD_ATTRIBUTE);
		return crtd==null ? "" : crtd;
	}
}
