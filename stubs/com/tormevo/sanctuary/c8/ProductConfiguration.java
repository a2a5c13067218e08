/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The product ids recorded by the managers' silent activation, and the product configurations.
 */
public class ProductConfiguration {
	private static final ProductConfiguration INSTANCE = new ProductConfiguration();
	private final Set<Integer> productIds = new TreeSet<Integer>();

	public static ProductConfiguration getInstance() {
		return INSTANCE;
	}

	synchronized void addProductIds(Set<Integer> ids) {
		productIds.addAll(ids);
	}

	public synchronized int[] getProductIds() {
		return productIds.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Product id to its configuration items. The stand-in has no source of configurations, so
	 * this stays empty.
	 */
	public Map<Integer, List<IProductConfigurationItem>> getConfigurations() {
		return Collections.emptyMap();
	}
}
