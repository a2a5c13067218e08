/*
 * Tests how events of a networked licence for product 140 sku 1 reach a registered change
 * listener. Through it they reach a UI connector, a global manager connector, workbench calls and
 * the checkin policy action provider. The test takes the licence through a slip import, a failed
 * checkout, a checkin, a checkout event and checkin policy states, and compares the recorded calls
 * after each step.
 */
package com.tormevo.sanctuary.client.gateway;

import static com.tormevo.sanctuary.client.gateway.TestContributions.CALLS;
import static com.tormevo.sanctuary.client.gateway.TestContributions.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.CheckinPolicy;
import com.tormevo.sanctuary.c8.CheckinPolicy.CheckinPolicyAction;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;
import com.tormevo.sanctuary.client.ILicenseable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventTest extends GatewayHost {

	/** The recorded calls without their arguments, sorted (connectors are told in no set order); then cleared. */
	private static List<String> calls() {
		// Cuts each call from its first "[" on: "warnDisable [Viewer, 2, minutes, msg]" becomes
		// "warnDisable " with its trailing space.
		List<String> calls = new ArrayList<String>();
		for (String call : CALLS)
			calls.add(call.replaceAll("\\[.*", ""));
		Collections.sort(calls);
		CALLS.clear();
		return calls;
	}

	@Test
	public void licenceEventsReachTheConnectorsAndTheWorkbench() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "V1", "registered=true", product(1, 140, 1, "productLabel=Viewer", "serverType=0", "licenseType=0", "attr.sip=srv", "attr.sprt=27000", "attr.rmtm=120000"));
		SlmKey key = start(lic);
		BaseLicenseClient product = new BaseLicenseClient(140, 1, 5, key.getInfoDir(), true, recorder(ICheckinPolicyActionProvider.class, "provider"));
		LcFeatureKey featureKey = new LcFeatureKey(140, 1);
		LicenseStateChangeManager manager = LicenseStateChangeManager.getInstance();
		BaseLicenseStateChangeListener listener = manager.registerChangeListener(featureKey, product, recorder(ILicensingUiConnector.class, "connector"));
		try {
			// A second registration for the same feature key returns the listener already
			// registered.
			assertSame(listener, manager.registerChangeListener(featureKey, product, recorder(ISanctLicenseManagerUiConnector.class, "global")));
			ILicenseable client = product.getClient(false);
			CALLS.clear();

			controller.getManager(key).importSlip(slip(folder.newFolder(), "V2", "registered=true", product(1, 140, 1, "productLabel=Viewer", "serverType=0", "licenseType=0")), true, false);
			assertEquals(Arrays.asList("connector.refreshUiOnProductUpdate", "connector.refreshUiOnSerialUpdate", "global.refreshUiOnProductUpdate", "global.refreshUiOnSerialUpdate"), calls());

			NetworkedLicense license = controller.getManager(key).createLicense(controller.getManager(key).getProductInfo(140, 1), null, false);
			license.addListener(listener);
			assertNotEquals(0, license.checkout());
			// attr.rmtm=120000 is shown as 2 minutes in the warning, followed by the licence's
			// error message.
			assertTrue(CALLS.contains("warnDisable [Viewer, 2, minutes, " + license.getErrorMessage() + "]"));
			assertEquals(Arrays.asList("connector.refreshUiOnError", "global.refreshUiOnError", "warnDisable "), calls());

			// Checkin deactivates the product's UI elements and sets the client's manual checkin
			// mark; event 1 activates them again.
			license.checkin();
			assertEquals(Arrays.asList("connector.refreshUiOnCheckin", "deactivateUiElements 140/1", "global.refreshUiOnCheckin"), calls());
			assertTrue(client.manualCheckinOccurred());
			listener.handleEvent(1, 0, license, null);
			assertEquals(Arrays.asList("activateUiElements 140/1", "connector.refreshUiOnCheckout", "global.refreshUiOnCheckout"), calls());

			CheckinPolicy.getInstance().setCheckinPolicyAction(license.getProductInfo(), CheckinPolicyAction.REACQUIRELICENSE);
			license.checkout();
			// With REACQUIRELICENSE set, the first checkout only switches the action to
			// FORCESHUTDOWN and records nothing; the next checkout calls reacquireLicenseError on
			// the provider with product and sku.
			assertEquals(CheckinPolicyAction.FORCESHUTDOWN, CheckinPolicy.getInstance().getCheckinPolicyAction(license.getProductInfo()));
			assertEquals(Arrays.asList(), calls());
			license.checkout();
			assertEquals(Arrays.asList("provider.reacquireLicenseError[140, 1]"), CALLS);
			CALLS.clear();
			// States 7, 8 and 9 start the checkin policy, finish it and shut down, in that order.
			for (int state = 7; state <= 9; state++)
				listener.handleEvent(state, 0, license, null);
			assertEquals(Arrays.asList("startCheckinPolicy", "finishCheckinPolicy", "shutdown"), CALLS);
		} finally {
			// Removed in finally because the listener stays registered with the
			// LicenseStateChangeManager singleton otherwise.
			manager.removeChangeListener(featureKey);
		}
	}
}
