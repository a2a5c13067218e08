/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A licence manager: the slips read from its directories and the products they hold.
 */
public class SanctLicenseManager {
	private File infoDir;
	private File defaultDir;
	private File slipImportDir;
	private ILicenseUpdatePreferences updatePreferences;
	private final Map<String, LicensePackage> slips = new LinkedHashMap<String, LicensePackage>();
	private final List<IProductChangeListener> listeners = new CopyOnWriteArrayList<IProductChangeListener>();

	public void init(File infoDir, File rootDir, File licenseDir, File slipImportDir, int lockType) throws SanctException {
		this.infoDir = infoDir;
		this.defaultDir = licenseDir;
		this.slipImportDir = slipImportDir;
	}

	public File getInfoDir() { return infoDir; }
	public File getDefaultDir() { return defaultDir; }

	/**
	 * Reads every slip of the info, licence and slip-import directories; a missing one is skipped.
	 */
	public synchronized void load() throws SanctException {
		for (File dir : new File[] { infoDir, defaultDir, slipImportDir }) {
			File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".slip"));
			for (int i = 0; files != null && i < files.length; i++)
				add(LicensePackage.read(files[i]));
		}
	}

	/**
	 * Reads one slip, replacing a loaded slip of the same serial, and tells the product change
	 * listeners of each product, of its serial, then of the import. The stand-in keeps slips in
	 * memory only and always replaces, whatever overwrite and copy say.
	 */
	public void importSlip(File file, boolean overwrite, boolean copy) throws SanctException {
		LicensePackage slip = LicensePackage.read(file);
		synchronized (this) {
			add(slip);
		}
		for (IProductChangeListener listener : listeners) {
			for (Product product : slip.getProductLicenses())
				listener.handleEvent(1, product);
			listener.handleEvent(1, slip.getSerial());
			listener.handleEventSlipImported();
		}
	}

	private void add(LicensePackage slip) {
		slips.put(slip.getSerial().getSerial(), slip);
	}

	public synchronized LicensePackage[] getSlipSet() {
		return slips.values().toArray(new LicensePackage[slips.size()]);
	}

	public Product[] getProductInfoSet() {
		return getProductInfoSet((ILicenseFilter) product -> true);
	}

	public Product[] getProductInfoSet(String serial) {
		return getProductInfoSet((ILicenseFilter) product -> product.getSerialNo().equals(serial));
	}

	public synchronized Product[] getProductInfoSet(ILicenseFilter filter) {
		List<Product> list = new ArrayList<Product>();
		for (LicensePackage slip : slips.values()) {
			for (Product product : slip.getProductLicenses()) {
				if (filter.accept(product))
					list.add(product);
			}
		}
		return list.toArray(new Product[list.size()]);
	}

	/**
	 * One product for each product id and sku: the first loaded.
	 */
	public Product[] getProductInfoSetFiltered() {
		Map<String, Product> first = new LinkedHashMap<String, Product>();
		for (Product product : getProductInfoSet())
			first.putIfAbsent(product.getProductId() + "_" + product.getSkuId(), product);
		return first.values().toArray(new Product[first.size()]);
	}

	public Product[] getTempProductInfoSet() {
		return getProductInfoSet((ILicenseFilter) Product::isTemporary);
	}

	public Product[] getUpdateableProductInfoSet() {
		return getProductInfoSet((ILicenseFilter) Product::isUpdateable);
	}

	public Product getProductInfo(int productId, int skuId) {
		Product[] found = getProductInfoSet((ILicenseFilter) product -> product.getProductId() == productId && product.getSkuId() == skuId);
		return found.length == 0 ? null : found[0];
	}

	public SerialNumber[] getRegisteredSerialSet() {
		return getSerialSet(true);
	}

	public SerialNumber[] getUnregisteredSerialSet() {
		return getSerialSet(false);
	}

	public boolean anyUnregistered() {
		return getSerialSet(false).length > 0;
	}

	private synchronized SerialNumber[] getSerialSet(boolean registered) {
		List<SerialNumber> list = new ArrayList<SerialNumber>();
		for (LicensePackage slip : slips.values()) {
			if (slip.isRegistered() == registered)
				list.add(slip.getSerial());
		}
		return list.toArray(new SerialNumber[list.size()]);
	}

	/**
	 * The stand-in holds no licence key, so no product is ever active.
	 */
	public boolean isActive(Product product) {
		return false;
	}

	/**
	 * The stand-in holds no licence keys, so a licence directory adds nothing to a product.
	 */
	public void finalizeProductInfo(File licenseDir, Product product) {
	}

	public NetworkedLicense createLicense(Product product, EventHandler handler, boolean borrowing) throws SanctException {
		return new NetworkedLicense(product, handler);
	}

	public String getNetworkedErrorMsg(int status) {
		return "Licence server error " + status + ".";
	}

	public boolean addListener(IProductChangeListener listener) {
		return !listeners.contains(listener) && listeners.add(listener);
	}

	public void removeListener(IProductChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The stand-in lends nothing, so no product gets borrowed time.
	 */
	public void loadBorrower(Product product) {
	}

	/**
	 * Records the product ids whose licences a silent activation may renew.
	 */
	public void configSilentActivation(boolean silent, String server, String credential, Set<Integer> productIds) {
		ProductConfiguration.getInstance().addProductIds(productIds);
	}

	public void setLicenseUpdatePreferences(ILicenseUpdatePreferences preferences) {
		this.updatePreferences = preferences;
	}

	public Span getSpanHelper() {
		return new Span();
	}

	/**
	 * Forgets the slips, their products and the listeners.
	 */
	public synchronized void clear() {
		slips.clear();
		listeners.clear();
	}
}
