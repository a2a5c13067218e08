/*
 * Tests the SanctLicenseController singleton started directly on temporary folders. Starts with
 * equal arguments give equal SlmKeys and share one manager, counted per start: each finish counts
 * down, and the last one clears the manager's slips and empties the model. Other tests cover the
 * named-user manager reached through the keyless methods, eSlip renewal at start, how the model
 * groups slips into key sets, and random keys.
 */
package com.tormevo.sanctuary.client.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.Messages;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ControllerTest extends GatewayHost {

	@Test
	public void equalKeysShareAManagerUntilTheLastFinish() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "S1", "registered=true", product(1, 10, 1));
		Files.write(new File(lic, "license-reg.properties").toPath(), "register.url=http://localhost/register\n".getBytes());
		File info = folder.newFolder();
		// The key holds the lock type and info directory; the licence directory passed third does
		// not appear in it, so it equals SlmKey(5, null, info).
		SlmKey key = controller.start(info, null, lic, 5);
		assertEquals(new SlmKey(5, null, info), key);
		slip(lic, "S2", "registered=true", product(1, 11, 1));
		// The second slip is written before the second start, and the shared manager then holds
		// both slips.
		assertEquals(key, controller.start(info, null, lic, 5));
		SanctLicenseManager manager = controller.getManager(key);
		assertEquals(2, manager.getSlipSet().length);
		assertEquals("http://localhost/register", controller.getLicenseRegstrationProperty("register.url"));
		ILicenseModel model = controller.getModel(key);

		controller.finish(key);
		// Two starts need two finishes: the manager stays initialized after the first, and only
		// the second clears its slips, empties the model and sends handleFinish, once against two
		// handleStartup calls.
		assertTrue(controller.isInitialized(key));
		controller.finish(key);
		assertFalse(controller.isInitialized(key));
		assertEquals(0, manager.getSlipSet().length);
		assertFalse(model.hasChildren());
		assertEquals(Arrays.asList("lm.handleStartup", "lm.handleStartup", "lm.handleFinish"), TestContributions.CALLS);

		try {
			// A licence directory that does not exist is refused with the noLicenseDir message.
			controller.start(info, null, new File(lic, "missing"), 5);
			fail();
		} catch (SanctException e) {
			assertEquals(Messages.SanctLicenseController_noLicenseDir, e.getMessage());
		}
	}

	@Test
	public void namedUserManagerIsCountedPerStart() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "N1", "registered=true", product(1, 12, 1));
		SlmKey key = controller.start(null, null, lic, 1);
		assertEquals(new SlmKey(1, null, null), key);
		controller.start(null, null, lic, 1);
		// Lock type 1 gives a key with no directories, and the keyless getManager returns the same
		// manager as the key does.
		assertSame(controller.getManager(key), controller.getManager());

		controller.finish();
		assertTrue(controller.isInitialized());
		assertTrue(controller.getModel().hasChildren());
		controller.finish();
		assertFalse(controller.isInitialized());
		assertFalse(controller.getModel().hasChildren());
	}

	@Test
	public void namedUserManagerRefreshesAndFinishesThroughItsOwnKey() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "N2", "registered=true", product(1, 14, 1));
		// Two cycles show the named-user manager starts again after finishing through its key.
		for (int cycle = 0; cycle < 2; cycle++) {
			SlmKey key = controller.start(null, lic, lic, 1);
			controller.getManager(key).importSlip(slip(folder.newFolder(), "N3", "registered=true", product(1, 15, 1)), true, false);
			// Each refresh form keeps the keyless and keyed models the same object.
			controller.refresh();
			assertSame(controller.getModel(), controller.getModel(key));
			controller.refresh(key);
			assertSame(controller.getModel(), controller.getModel(key));
			controller.refreshAll();
			assertSame(controller.getModel(), controller.getModel(key));
			// The description names the .tormevo folder under the user home, whatever directories
			// start was given.
			assertEquals(MessageFormat.format(Messages.SanctLicenseController_sanctProductKeys, new File(System.getProperty("user.home"), ".tormevo")),
					controller.getModel().getDescription());
			assertEquals(2, controller.getModel().getChildren().length);
			controller.finish(key);
			assertFalse(controller.isInitialized());
		}
		assertEquals(Arrays.asList("lm.handleStartup", "lm.handleFinish", "lm.handleStartup", "lm.handleFinish"), TestContributions.CALLS);
	}

	@Test
	public void eSlipOfARegisteredProductIsRenewedSilentlyAtStart() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "E1", "eslip=true", product(1, 5001, 1));
		slip(lic, "E2", "eslip=true", product(1, 6001, 1));
		slip(lic, "P1", product(1, 5001, 2));
		start(lic);
		// Only E1 is renewed: its product 5001 also appears on slip P1, while E2's product 6001
		// appears on no other slip. The renewal is requested before handleStartup.
		assertEquals(Arrays.asList("requestLicenseRenewal [E1]", "lm.handleStartup"), TestContributions.CALLS);
		assertTrue(controller.shouldContinueAfterESlipFailure());
	}

	@Test
	public void modelGroupsTheSlipsKeysAndRefreshes() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "T1", "registered=true", product(1, 20, 1, "temporary=true"));
		slip(lic, "U1", "registered=false", product(1, 21, 1));
		slip(lic, "R1", "registered=true", product(1, 22, 1, "productLabel=Alpha", "skuLabel=Std", "licenseType=1", "expires=" + LocalDate.now().plusDays(30)),
				product(2, 23, 1, "productLabel=Beta", "skuLabel=Pro", "licenseType=1", "expires=2000-01-01"));
		slip(lic, "E1", "registered=true", product(1, 24, 1, "productLabel=Suite", "skuLabel=One", "enterprise=true", "serverType=0", "licenseType=0", "attr.crtd=C1"));
		slip(lic, "E2", "registered=true", product(1, 25, 1, "productLabel=Part", "skuLabel=Two", "attr.crtd=C1"));
		SlmKey key = start(lic);
		ILicenseModel model = controller.getModel(key);
		assertEquals(MessageFormat.format(Messages.SanctLicenseController_nlModelDesc, key.getInfoDir()), model.getDescription());

		Map<String, ILicenseKeySet> sets = new HashMap<String, ILicenseKeySet>();
		for (Object set : model.getChildren())
			sets.put(((ILicenseKeySet) set).getCategory() + ":" + ((ILicenseKeySet) set).getDescription(), (ILicenseKeySet) set);
		// Temporary keys form category 0 and unregistered ones category 1; registered slips form
		// category 2 sets described by licence type and product titles. E2's key appears twice: in
		// its own set with a blank type, and in the ELC Concurrent suite of E1, which shares
		// attr.crtd C1.
		assertEquals(Arrays.asList("0:" + ILicenseModel.TEMPORARY, "1:" + ILicenseModel.UNREGISTERED, "2:Named User Product Suite Alpha Std,Beta Pro",
				"2: Product Part Two", "2:ELC Concurrent Product Suite Suite One,Part Two").stream().sorted().toList(), sets.keySet().stream().sorted().toList());
		assertEquals("U1", ((ILicenseKey) sets.get("1:" + ILicenseModel.UNREGISTERED).getChildren()[0]).getSerialNumber());
		Object[] keys = sets.get("2:Named User Product Suite Alpha Std,Beta Pro").getChildren();
		ILicenseKey alpha = (ILicenseKey) keys[0], beta = (ILicenseKey) keys[1];
		// Days left read "30 days" for an expiry 30 days ahead and "Expired" for a past date.
		assertEquals(Arrays.asList("Alpha Std", "R1", "30 days", "Beta Pro", "Expired"),
				Arrays.asList(alpha.getProductTitle(), alpha.getSerialNumber(), alpha.getDaysLeft(), beta.getProductTitle(), beta.getDaysLeft()));

		controller.getManager(key).importSlip(slip(folder.newFolder(), "R2", "registered=true", product(1, 26, 1)), true, false);
		// An imported slip shows in the model only after refresh: 5 sets before, 6 after.
		assertEquals(5, controller.getModel(key).getChildren().length);
		controller.refresh(key);
		assertEquals(6, controller.getModel(key).getChildren().length);
	}

	@Test
	public void refusedKeysLeaveNoFilteredOrAdditionalLicenses() throws Exception {
		File lic = folder.newFolder();
		slip(lic, "F1", "registered=true", product(1, 27, 1, "randomKey=r1"), product(2, 28, 1, "randomKey=r2", "attr.baseLicense=1"));
		SlmKey key = start(lic);
		// Neither key is filtered or adds licences to product 27; getRndKeys lists the randomKey
		// values in product order and is empty for null.
		assertTrue(controller.getFilteredLicenses().isEmpty());
		assertTrue(controller.getAdditionalLicenses(27).isEmpty());
		assertEquals(Arrays.asList("r1", "r2"), controller.getRndKeys(Arrays.asList(controller.getManager(key).getProductInfoSet())));
		assertTrue(controller.getRndKeys(null).isEmpty());
	}
}
