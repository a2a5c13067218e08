/*
 * Answers each licence request at once: it prints the product, sku, request type, the coordinator
 * jar array and the manager key, then calls finish on the handler it was given. Renewal requests
 * print their profiles and return true.
 */
package com.tormevo.sanctuary.example;

import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.SlmKey;

import java.io.File;
import java.util.Arrays;

/**
 * The example's licence requestor, contributed to licenseRequestors: prints each request it gets
 * and answers its handler with success.
 */
public class PrintingRequestor implements ILicenseRequestor {

	/**
	 * Forwards to the twelve-argument form with shouldRequestRestart true.
	 */
	public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] productCoordenatorJars, SlmKey lock, ILicenseRequestorEventHandler handler, int requestType) {
		requestLicense(productId, skuId, roleId, installDir, lockDir, licenseInfo, uiEnabled, productCoordenatorJars, lock, handler, true, requestType);
	}

	public void requestLicense(int productId, int skuId, int roleId, File installDir, File lockDir, File licenseInfo, boolean uiEnabled, String[] productCoordenatorJars, SlmKey lock, ILicenseRequestorEventHandler handler, boolean shouldRequestRestart, int requestType) {
		System.out.println("requestor: licence request for product " + productId + ", sku " + skuId + ", type " + requestType
				+ ", serials " + Arrays.toString(productCoordenatorJars) + ", manager " + lock);
		// Always finish, never finishWithoutRequestingRestart, so the handler gets the same answer
		// for every request.
		handler.finish();
	}

	public boolean requestLicenseRenewal(ILicenseRenewalState state, boolean monitor) {
		System.out.println("requestor: renewal of eSlips " + state.getLicenseRenewalProfiles());
		return true;
	}
}
