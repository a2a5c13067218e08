/*
 * Checks, inside the Equinox instance that GatewayHost starts, that the gateway bundle runs and
 * that its extension points lead to the test bundle's contributions. The first test finds the
 * bundle by symbolic name, writes a log line and reads it back from the configuration area, then
 * resolves six extension point ids. The second calls each Utility factory and checks the class of
 * the object it returns.
 */
package com.tormevo.sanctuary.client.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;
import com.tormevo.sanctuary.client.gateway.TestContributions.UiCheckinPolicyAction;
import com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class HostTest extends GatewayHost {

	@Test
	public void gatewayBundleIsActiveWithItsExtensionPoints() throws Exception {
		// Stays null when no bundle carries the plug-in id; the state check below then throws
		// NullPointerException instead of failing an assertion.
		Bundle gateway = null;
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().equals(SanctGatewayPlugin.PLUGIN_ID))
				gateway = bundle;
		}
		assertEquals(Bundle.ACTIVE, gateway.getState());
		// The activator has run: the plug-in's log lines land in the configuration area's log.
		SanctGatewayPlugin.error("host test line");
		// listFiles returns null if the directory is missing, and logs[0] needs at least one
		// ".log" file there, so the framework must already have written its log.
		File[] logs = new File("target/test-configuration").listFiles((dir, name) -> name.endsWith(".log"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("!MESSAGE host test line"));
		// Each short id is joined to PLUGIN_ID with a dot to form the full extension point id. The
		// short id is also the assertion message, so a failure names the missing point.
		for (String id : new String[] { "licenseRequestors", "licenseSelection", "licenseWorkbenchActions", "checkinPolicyAction", "licensingWorkbenchUiProviders", "directoryLocatorServices" })
			assertNotNull(id, Platform.getExtensionRegistry().getExtensionPoint(SanctGatewayPlugin.PLUGIN_ID + "." + id));
	}

	@Test
	public void extensionFactoriesCreateTheContributions() throws Exception {
		assertTrue(ILicenseRequestor.Utility.createLicenseRequestor(true) instanceof TestContributions.Requestor);
		// With false the factory is expected to return null rather than the requestor.
		assertNull(ILicenseRequestor.Utility.createLicenseRequestor(false));
		assertTrue(ILicenseSelection.Utility.createLicenseRequestor() instanceof TestContributions.Selection);
		// The action type is upper-cased on purpose, so the lookup is expected to ignore case. An
		// unknown type gives null.
		assertTrue(ILicenseWorkbenchAction.Utility.createWorkbenchAction(ILicenseWorkbenchAction.WORKBENCH_ACTION_TYPE_WARN_DISABLE.toUpperCase()) instanceof TestContributions.WarnDisableAction);
		assertNull(ILicenseWorkbenchAction.Utility.createWorkbenchAction("other.action"));

		// A recording proxy; only its identity matters here, because the factory is expected to
		// hand it to the created action.
		ICheckinPolicyActionProvider provider = TestContributions.recorder(ICheckinPolicyActionProvider.class, "provider");
		ICheckinPolicyAction ui = ICheckinPolicyAction.Utility.createCheckPolicyAction(true, provider);
		// The exact class is compared, not instanceof, because HeadlessCheckinPolicyAction extends
		// UiCheckinPolicyAction and would pass an instanceof check.
		assertEquals(UiCheckinPolicyAction.class, ui.getClass());
		assertSame(provider, ((UiCheckinPolicyAction) ui).provider);
		// The headless contribution says isUiEnabled="FALSE".
		assertEquals(TestContributions.HeadlessCheckinPolicyAction.class, ICheckinPolicyAction.Utility.createCheckPolicyAction(false, null).getClass());

		ILicensingWorkbenchUiProvider[] providers = ILicensingWorkbenchUiProvider.Utility.createLicensingUiProvider();
		// The test bundle contributes exactly one UI provider, so exactly one is expected back.
		assertEquals(1, providers.length);
		assertTrue(providers[0] instanceof TestContributions.UiProvider);
		// Linux is "unix" for both locator utilities.
		assertTrue(DirectoryLocatorServiceUtility.createDirectoryService() instanceof TestContributions.DirectoryLocator);
		// The nested utility must resolve to the same contribution as the top-level one.
		assertTrue(IDirectoryLocatorService.DirectoryLocatorServiceUtility.createDirectoryService() instanceof TestContributions.DirectoryLocator);
	}
}
