/*
 * Tests licence clients on a running gateway host: registry and factory, refused acquisition and
 * release, requests through the contributed test requestor to the global handler, the default
 * event handler, update preferences, the install handler and licensedRun. The local start helper
 * clears TestContributions.CALLS after starting, so each assertion on CALLS sees only the
 * "name.method[args]" entries its own test causes.
 */
package com.tormevo.sanctuary.client.gateway;

import static com.tormevo.sanctuary.client.gateway.TestContributions.CALLS;
import static com.tormevo.sanctuary.client.gateway.TestContributions.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tormevo.sanctuary.c8.EventHandler;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.IFeedback;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.actions.LicenseActionAdapter;
import com.tormevo.sanctuary.client.gateway.handler.LicenseInstallHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.Test;

public class ClientTest extends GatewayHost {

	/**
	 * Writes a slip with this serial, marked registered=true, with one product line per argument,
	 * starts a manager on it and drops the calls the start recorded.
	 */
	private SlmKey start(String serial, String... products) throws Exception {
		File lic = folder.newFolder();
		slip(lic, serial, "registered=true\n" + String.join("\n", products));
		SlmKey key = start(lic);
		CALLS.clear();
		return key;
	}

	@Test
	public void factoryRegistersClientsAndTheRegistryFindsThem() throws Exception {
		SlmKey key = start("C1", product(1, 70, 1), product(2, 70, 2), product(3, 71, 1));
		InternalLicenseStateChangeListener listener = recorder(InternalLicenseStateChangeListener.class, "state");
		controller.getStateManager().addListener(listener);
		try {
			ILicenseable client = client(key, 70, 1);
			LicenseClientRegistry registry = LicenseClientRegistry.getInstance();
			assertSame(client, registry.getLicensableClient(70, 1));
			assertEquals(Arrays.asList("state.stateChanged[1]"), CALLS);

			// Sku -1 makes clients for each sku of product 70, the two on the slip, and none for
			// product 71 on the same slip.
			ILicenseable[] skus = LicenseClientFactory.newLicenseClients(new LcFeatureKey(70, -1), 5, null, key.getInfoDir(), null, null, true);
			assertEquals(2, skus.length);
			assertFalse(registry.contains(71, 1));
			assertEquals(2, registry.getLicensableClients(new LcFeatureKey(70, -1)).length);
			assertNull(registry.getLicensableClients(new LcFeatureKey(70, 3))[0]);
			registry.remove(70, 1, 0);
			assertFalse(registry.contains(70, 1));
			try {
				registry.registerLicenseableClient(null);
				fail();
			} catch (SanctException e) {
				assertEquals(Messages.LicenseClientRegistry_NullClient, e.getMessage());
			}
		} finally {
			controller.getStateManager().removeListener(listener);
		}
	}

	@Test
	public void acquireIsRefusedAndReleaseStopsListening() throws Exception {
		SlmKey key = start("A1", product(1, 80, 1), product(2, 81, 1, "serverType=0", "licenseType=0", "attr.sip=srv", "attr.sprt=27000"));
		IFeedback feedback = recorder(IFeedback.class, "feedback");
		ILicenseable missing = client(key, 82, 1);
		// Three refusals for product 82, which no slip carries, report errorMissingKey only twice;
		// setting the force flag does not change the result, and acquire clears the flag again.
		assertFalse(missing.aquire(feedback, false));
		assertFalse(missing.aquire(feedback, false));
		missing.setForceNextCheck(true);
		assertFalse(missing.aquire(feedback, false));
		assertFalse(missing.isForceNextCheck());
		assertEquals(Arrays.asList("feedback.errorMissingKey", "feedback.errorMissingKey"), CALLS);

		ILicenseable local = client(key, 80, 1), server = client(key, 81, 1);
		assertFalse(local.aquire(feedback, true));
		assertFalse(server.aquire(feedback, true));
		assertTrue(server.usingBelise());
		// The refusals with true add no feedback calls: CALLS still holds only the two missing-key
		// reports.
		assertEquals(2, CALLS.size());

		// invalidateLicense(true) sets the manual checkin mark and the form without argument
		// clears it; neither stops the client listening, and release then does.
		local.invalidateLicense(true);
		assertTrue(local.manualCheckinOccurred());
		local.invalidateLicense();
		assertFalse(local.manualCheckinOccurred());
		assertTrue(local.isListening());
		local.release();
		assertFalse(local.isListening());
	}

	@Test
	public void requestsReachTheRequestorAndItsAnswersTheGlobalHandler() throws Exception {
		SlmKey key = start("Q1", product(1, 90, 1), product(2, 91, 1, "serverType=1", "attr.crtd=CERT"));
		ILicenseable local = client(key, 90, 1), server = client(key, 91, 1);
		LicenseStateChangeManager.getInstance().setGlobalLicenseRequestHandler(recorder(ILicenseRequestorEventHandler.class, "global"));
		assertEquals(0, local.requestLicenseInformation(null));
		assertEquals(0, local.requestLicenseUpdate(null));
		assertEquals(0, server.requestLicenseUpdate(null, false));
		IEclipsePreferences preferences = controller.getPreferences().getEclipsePreferences();
		preferences.putBoolean("upbg", false);
		try {
			assertEquals(0, local.requestLicenseUpdate(null));
		} finally {
			preferences.remove("upbg");
		}
		// The requestor sees type 1 for information, 2 for an update and 6 for an update once upbg
		// is false. The serial list is null for information, the slip serial for a local update
		// and the attr.crtd value for the server product, whose update with false gets no
		// global.finish.
		assertEquals(Arrays.asList("requestLicense 90/1 type 1 null " + key, "global.finish", "requestLicense 90/1 type 2 [Q1] " + key, "global.finish",
				"requestLicense 91/1 type 2 [CERT] " + key, "requestLicense 90/1 type 6 [Q1] " + key, "global.finish"), CALLS);

		CALLS.clear();
		// The requestor now clears the manager before answering without restart; the client's
		// product info is then null and the global handler gets finishWithoutRequestingRestart.
		TestContributions.Requestor.answer = handler -> {
			controller.getManager(key).clear();
			handler.finishWithoutRequestingRestart();
		};
		local.requestLicenseInformation(null);
		assertNull(local.getProductInfo());
		assertEquals(Arrays.asList("requestLicense 90/1 type 1 null " + key, "global.finishWithoutRequestingRestart"), CALLS);

		// A client made without UI support gets the wizard failure code back.
		ILicenseable headless = LicenseClientFactory.newLicenseClient(new LcFeatureKey(90, 2), 5, null, key.getInfoDir(), null, null, false);
		assertEquals(ILicenseable.CODE_CLIENT_WIZARD_FAILURE, headless.requestLicenseInformation(null));
	}

	@Test
	public void defaultEventHandlerAnswersByErrorCodeAndGrace() throws Exception {
		SlmKey key = start("H1", product(1, 110, 1, "serverType=0", "attr.sip=srv", "attr.sprt=27000"));
		ILicenseable client = client(key, 110, 1);
		EventHandler handler = client.getEventHandler();
		NetworkedLicense license = controller.getManager(key).createLicense(client.getProductInfo(), null, false);
		// With event 1 the passed code, 7, comes back; with -1 the result is 2 before checkout,
		// then 0 with a 60000 heartbeat but 1 with a heartbeat of 0 or none.
		assertEquals(7, handler.handleEvent(1, license, null, 7));
		assertEquals(2, handler.handleEvent(-1, license, null, 7));
		license.checkout();
		assertEquals(0, handler.handleEvent(-1, license, new ServerHeartbeat(60000), 7));
		assertEquals(1, handler.handleEvent(-1, license, new ServerHeartbeat(0), 7));
		assertEquals(1, handler.handleEvent(-1, license, null, 7));
	}

	@Test
	public void preferencesDefaultByTheClientsAndReadStoredValues() throws Exception {
		SlmKey key = start("P1", product(1, 100, 1), product(2, 101, 1, "serverType=0"));
		LicensePreferences preferences = controller.getPreferences();
		client(key, 100, 1);
		// Update checks are on with only the local product's client and off once a serverType=0
		// client exists; the interval defaults to 90 days, 90 × 86400000 = 7776000000 ms.
		assertTrue(preferences.checkForUpdates());
		client(key, 101, 1);
		assertFalse(preferences.checkForUpdates());
		assertEquals(90 * 86400000L, preferences.getUpdateLicenseCheckInterval());

		IEclipsePreferences node = preferences.getEclipsePreferences();
		try {
			// Stored values override the defaults: unag true turns checks back on, and uchk "2" is
			// read as 2 days, 172800000 ms; a uchk that is no number gives 0.
			node.putBoolean("unag", true);
			node.put("uchk", "2");
			assertTrue(preferences.checkForUpdates());
			assertEquals(2 * 86400000L, preferences.getUpdateLicenseCheckInterval());
			node.put("uchk", "never");
			assertEquals(0, preferences.getUpdateLicenseCheckInterval());
		} finally {
			node.remove("unag");
			node.remove("uchk");
		}
		LicensePreferences.resetLastUpdateTimestamp();
		long last = preferences.getLastUpdate();
		assertTrue(System.currentTimeMillis() - last < 60000);
		File stored = new File("target/test-configuration/.settings/" + LicensePreferences.QUALIFIER + ".prefs");
		assertTrue(new String(Files.readAllBytes(stored.toPath())).contains("ulst=" + last));
	}

	@Test
	public void installAsksTheFirstClientForAnUpdateOnlyAfterSuccess() throws Exception {
		SlmKey key = start("I1", product(1, 120, 1));
		client(key, 120, 1);
		// A failed install requests nothing; a successful one sends one type 2 update request for
		// the client, carrying its slip serial.
		new LicenseInstallHandler().installCompleted(false);
		assertTrue(CALLS.isEmpty());
		new LicenseInstallHandler().installCompleted(true);
		assertEquals(Arrays.asList("requestLicense 120/1 type 2 [I1] " + key), CALLS);
	}

	@Test
	public void licensedRunRunsNothingForAnUnlicensedClient() throws Exception {
		ILicenseable client = client(start("L1", product(1, 130, 1)), 130, 1);
		// Acquire with null feedback leaves the client unlicensed, so licensedRun returns false
		// without calling run.
		client.aquire(null, true);
		LicenseActionAdapter action = new LicenseActionAdapter() {
			public void run() {
				CALLS.add("run");
			}
		};
		assertFalse(action.licensedRun(client));
		assertTrue(CALLS.isEmpty());
	}
}
