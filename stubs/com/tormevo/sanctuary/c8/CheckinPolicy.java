/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What to do when a product's server licence fails: the action set for its product id and sku.
 */
public class CheckinPolicy {
	public enum CheckinPolicyAction { FORCESHUTDOWN, REACQUIRELICENSE }

	private static final CheckinPolicy INSTANCE = new CheckinPolicy();
	private final Map<String, CheckinPolicyAction> actions = new ConcurrentHashMap<String, CheckinPolicyAction>();

	public static CheckinPolicy getInstance() {
		return INSTANCE;
	}

	/**
	 * Null when no action is set for the product.
	 */
	public CheckinPolicyAction getCheckinPolicyAction(Product product) {
		return actions.get(key(product));
	}

	public void setCheckinPolicyAction(Product product, CheckinPolicyAction action) {
		actions.put(key(product), action);
	}

	private static String key(Product product) {
		return product.getProductId() + "_" + product.getSkuId();
	}
}
