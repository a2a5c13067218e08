/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Creates licence managers.
 */
public class SanctEclipseLoader {
	public static SanctLicenseManager newLicenseManagerInstance() {
		return new SanctLicenseManager();
	}
}
