package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;
import com.tormevo.sanctuary.example.Launcher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Runs the tests in Equinox, started once for the test JVM with the gateway bundle
 * (target/classes) and the test bundle (src/test/bundle); writes slips and starts managers.
 */
public abstract class GatewayHost {
	protected static final SanctLicenseController controller = SanctLicenseController.getInstance();
	protected static BundleContext context;
	private final List<SlmKey> started = new ArrayList<SlmKey>();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startEquinox() throws Exception {
		if (context == null) {
			context = Launcher.start(new File("target/test-configuration"), new File("target/classes"), new File("src/test/bundle"));
			controller.addEventHandler(TestContributions.recorder(LmEventHandler.class, "lm"));
		}
	}

	@Before
	public void clearRecords() {
		TestContributions.CALLS.clear();
		TestContributions.Requestor.answer = ILicenseRequestorEventHandler::finish;
		LicenseStateChangeManager.getInstance().setGlobalLicenseRequestHandler(null);
	}

	@After
	public void finishManagers() {
		for (SlmKey key : started)
			controller.finish(key);
		LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
		for (ILicenseable client : registry.getAllClients() == null ? new ILicenseable[0] : registry.getAllClients())
			registry.remove(client.getCallerProduct(), client.getCallerSku(), 0);
	}

	/** Starts a node-locked manager (lock type 5) on a new information directory; finished after the test. */
	protected SlmKey start(File licenseDir) throws Exception {
		SlmKey key = controller.start(folder.newFolder(), null, licenseDir, 5);
		started.add(key);
		return key;
	}

	/** Writes SERIAL.slip in dir: its serial, then the given lines. */
	protected static File slip(File dir, String serial, String... lines) throws Exception {
		File file = new File(dir, serial + ".slip");
		Files.write(file.toPath(), ("serial=" + serial + "\n" + String.join("\n", lines) + "\n").getBytes("ISO-8859-1"));
		return file;
	}

	/** The slip lines of product n: its id and sku, then "name=value" entries. */
	protected static String product(int n, int id, int sku, String... entries) {
		StringBuilder lines = new StringBuilder("product." + n + ".id=" + id + "\nproduct." + n + ".sku=" + sku);
		for (String entry : entries)
			lines.append("\nproduct.").append(n).append('.').append(entry);
		return lines.toString();
	}

	/** Creates and registers the licence client of a product and sku on the manager of key. */
	protected static ILicenseable client(SlmKey key, int productId, int skuId) throws Exception {
		return LicenseClientFactory.newLicenseClient(new LcFeatureKey(productId, skuId), key.getLockType(), null, key.getInfoDir(), null, null, true);
	}
}
