/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

/**
 * Told of each product and serial of an imported slip, then of the import itself.
 */
public interface IProductChangeListener {
	void handleEvent(int event, Product product);

	void handleEvent(int event, SerialNumber serial);

	void handleEventSlipImported();
}
