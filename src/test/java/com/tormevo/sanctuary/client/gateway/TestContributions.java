/*
 * Holds the classes the gateway's extension point factories create during the tests, plus
 * recorder(), which makes a call-recording proxy for any interface. CALLS and the public static
 * fields are shared by every test in the JVM. GatewayHost clears CALLS and resets Requestor.answer
 * before each test, so a test can set them to steer contributions the framework creates.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;
import com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProductProvider;
import org.osgi.framework.Bundle;

/**
 * The test bundle's contributions to the gateway's extension points (src/test/bundle/plugin.xml).
 * Each records the calls it gets in CALLS.
 */
public class TestContributions {
	/**
	 * synchronizedList makes each add atomic; iterating over it still needs a lock on the list.
	 */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	/** An implementation of the interface that records each call as "name.method[args]". */
	public static <T> T recorder(Class<T> type, String name) {
		// The proxy class is defined in the interface's own class loader, which must see the
		// interface inside the OSGi framework.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// Of Object's methods the proxy receives only equals, hashCode and toString. Those are
			// answered by identity or with the name, and are not recorded.
			if (method.getDeclaringClass() == Object.class)
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
			// args is null for a method without parameters, giving just "name.method".
			CALLS.add(name + "." + method.getName() + (args == null ? "" : Arrays.toString(args)));
			// A boolean result gets false, because null cannot be unboxed to a primitive. Any
			// other method gets null, so the interfaces used here should return booleans or
			// references.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}));
	}

	public static class Requestor implements ILicenseRequestor {
		/** How the requestor answers its handler. */
		public static Consumer<ILicenseRequestorEventHandler> answer = ILicenseRequestorEventHandler::finish;

		public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] serials, SlmKey lock, ILicenseRequestorEventHandler handler, int requestType) {
			// A request for product 40 sku 1, type 2, with serials {"K1"} records "requestLicense
			// 40/1 type 2 [K1] " followed by the lock's toString.
			CALLS.add("requestLicense " + productId + "/" + skuId + " type " + requestType + " " + Arrays.toString(serials) + " " + lock);
			answer.accept(handler);
		}

		public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] serials, SlmKey lock, ILicenseRequestorEventHandler handler, boolean shouldRequestRestart, int requestType) {
			// The restart flag is dropped, so both overloads record and answer the same way.
			requestLicense(productId, skuId, roleId, installDir, lockDir, licenseInfo, uiEnabled, serials, lock, handler, requestType);
		}

		public boolean requestLicenseRenewal(ILicenseRenewalState state, boolean monitor) {
			CALLS.add("requestLicenseRenewal " + state.getLicenseRenewalProfiles());
			// Records the profiles the state yields and always reports the renewal as requested.
			return true;
		}
	}

	public static class Selection implements ILicenseSelection {
		public void selectLicense(SanctLicenseController controller) {
		}

		public void selectLicense(SanctLicenseController controller, String customValue, Integer productToSelect) {
		}
	}

	public static class WarnDisableAction implements ILicenseWorkbenchAction {
		public void runLicenseAction(Object[] message) {
			CALLS.add("warnDisable " + Arrays.toString(message));
		}
	}

	public static class UiCheckinPolicyAction implements ICheckinPolicyAction {
		/**
		 * Package-private, so HostTest can read the provider the factory set.
		 */
		ICheckinPolicyActionProvider provider;

		public void startCheckinPolicy() { CALLS.add("startCheckinPolicy"); }
		public void finishCheckinPolicy() { CALLS.add("finishCheckinPolicy"); }
		public void shutdown() { CALLS.add("shutdown"); }
		public void setCheckinPolicyActionProvider(ICheckinPolicyActionProvider provider) { this.provider = provider; }
	}

	/**
	 * A separate class, so the headless contribution can be told apart by its exact class.
	 */
	public static class HeadlessCheckinPolicyAction extends UiCheckinPolicyAction {
	}

	public static class UiProvider implements ILicensingWorkbenchUiProvider {
		public void activateUiElements(int productId, int skuId) { CALLS.add("activateUiElements " + productId + "/" + skuId); }
		public void deactivateUiElements(int productId, int skuId) { CALLS.add("deactivateUiElements " + productId + "/" + skuId); }
		public void shutdownWorkbench(Runnable shutdownThread) { }
	}

	public static class DirectoryLocator implements IDirectoryLocatorService {
		/** The licence and slip-import directories it gives; none unless a test sets them. */
		public static File licenseDirectory, slipImportDirectory;

		public String getUserHomeDirectory() { return null; }
		public String getCommonApplicationsDirectory(String productName) { return null; }
		public String getCommonApplicationsDirectory() { return null; }
		public String getCurrentUserApplicationsDirectory() { return null; }
		public File getSlipImportDirectory(boolean create) { return slipImportDirectory; }
		public File getLicenseDirectory(boolean create, File appDir) { return licenseDirectory; }
	}

	/** Registers product id 5001, whose eSlips the silent activation renews. */
	public static class Products implements IProductProvider, IProduct {
		public String getName() { return "test products"; }
		public IProduct[] getProducts() { return new IProduct[] { this }; }
		public String getApplication() { return null; }
		public String getDescription() { return null; }
		public String getId() { return "test.product"; }
		public Bundle getDefiningBundle() { return null; }
		/**
		 * Only the "productID" property is answered; every other key gives null.
		 */
		public String getProperty(String key) { return "productID".equals(key) ? "5001" : null; }
	}
}
