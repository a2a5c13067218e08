/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * The licence update settings a manager is given; the stand-in reads none of them.
 */
public interface ILicenseUpdatePreferences {
}
