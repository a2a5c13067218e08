/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * A product configuration entry: names the custom attribute that marks an additional licence.
 */
public interface IProductConfigurationItem {
	String getCustomAttributeName();
}
