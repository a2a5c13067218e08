/*
 * Runs a host through the gateway from start to shutdown and prints each step. It starts a licence
 * manager on one directory through the SanctLicenseController singleton and prints the licence
 * model as key sets and their keys. It then creates and acquires a licence client for PRODUCT and
 * SKU, requests licence information and reads the update preferences. Callbacks to the feedback
 * and the global request handler go to proxies from printing, so each call the gateway makes on
 * them is printed.
 */
package com.tormevo.sanctuary.example;

import com.tormevo.sanctuary.client.IFeedback;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.LcFeatureKey;
import com.tormevo.sanctuary.client.gateway.LicenseClientFactory;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.LmEventHandler;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKey;
import com.tormevo.sanctuary.client.gateway.model.ILicenseKeySet;
import com.tormevo.sanctuary.client.gateway.model.ILicenseModel;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * What a product plug-in does with the gateway: starts it on a licence directory, shows the
 * licence model, creates and acquires a licence client, requests licence information through the
 * contributed requestor (PrintingRequestor), reads the update preferences and shuts down.
 */
public class ExampleCaller {
	static final int PRODUCT = 5001;
	static final int SKU = 1;

	public void run(File licenseDir) throws Exception {
		SanctLicenseController controller = SanctLicenseController.getInstance();
		controller.addEventHandler(new LmEventHandler() {
			public void handleStartup() { System.out.println("gateway started"); }
			public void handleFinish() { System.out.println("gateway finished"); }
		});
		// The returned key names the started manager and must be passed to getModel and, at the
		// end, to finish, which counts down the starts made with an equal key.
		SlmKey key = controller.start(null, licenseDir, licenseDir, ILicenseable.LOCK_USER);
		System.out.println("registration url: " + controller.getLicenseRegstrationProperty("registration.url"));

		ILicenseModel model = controller.getModel(key);
		System.out.println("licence model: " + model.getDescription());
		for (Object set : model.getChildren()) {
			System.out.println("  " + ((ILicenseKeySet) set).getDescription());
			for (Object child : ((ILicenseKeySet) set).getChildren()) {
				ILicenseKey licenseKey = (ILicenseKey) child;
				System.out.println("    " + licenseKey.getProductTitle() + ", serial " + licenseKey.getSerialNumber() + ", days left: " + licenseKey.getDaysLeft());
			}
		}

		// The last argument lets the client show a UI; a client made with false answers
		// requestLicenseInformation with CODE_CLIENT_WIZARD_FAILURE.
		ILicenseable client = LicenseClientFactory.newLicenseClient(new LcFeatureKey(PRODUCT, SKU), ILicenseable.LOCK_USER, null, null, licenseDir, licenseDir, true);
		IFeedback feedback = printing(IFeedback.class, "feedback");
		boolean licensed = client.aquire(feedback, true);
		System.out.println("client " + client.getProductName() + " (" + PRODUCT + "/" + SKU + "): licensed " + licensed + ", days left " + client.getDaysLeft());

		// Set before the request so that the requestor's answer, a call to finish on its handler,
		// is printed as "global handler.finish()".
		LicenseStateChangeManager.getInstance().setGlobalLicenseRequestHandler(printing(ILicenseRequestorEventHandler.class, "global handler"));
		System.out.println("requestLicenseInformation: " + client.requestLicenseInformation(feedback));

		LicensePreferences preferences = controller.getPreferences();
		System.out.println("preferences: checkForUpdates " + preferences.checkForUpdates() + ", interval " + preferences.getUpdateLicenseCheckInterval() + " ms");

		client.release();
		controller.finish(key);
	}

	/** An implementation of the interface that prints each call it gets. */
	static <T> T printing(Class<T> type, String name) {
		// Every call returns null, so the proxy fits interfaces whose methods return void or an
		// object; a primitive result would fail when the null is unboxed. A call without arguments
		// gets null args, printed as "()".
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			System.out.println(name + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
			return null;
		}));
	}
}
