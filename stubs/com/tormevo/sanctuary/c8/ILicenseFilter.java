/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Chooses products for SanctLicenseManager.getProductInfoSet(ILicenseFilter).
 */
public interface ILicenseFilter {
	boolean accept(Product product);
}
