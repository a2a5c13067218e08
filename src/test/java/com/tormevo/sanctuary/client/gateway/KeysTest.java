/*
 * Checks the equality and hashCode rules of the manager and feature keys on plain objects, so it
 * needs no framework and does not extend GatewayHost.
 */
package com.tormevo.sanctuary.client.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;

import org.junit.Test;

public class KeysTest {

	@Test
	public void managerKeysAreEqualByLockTypeCustomLockAndDirectory() {
		File dir = new File("info");
		// The two-argument constructor is expected to behave like passing a null custom lock.
		assertEquals(new SlmKey(5, null, dir), new SlmKey(5, dir));
		assertEquals(new SlmKey(5, null, dir).hashCode(), new SlmKey(5, dir).hashCode());
		// The no-argument key is expected to equal one with lock type 1.
		assertEquals(new SlmKey(), new SlmKey(1));
		// A key built from a lock string and a directory is expected to be custom lock type 6.
		assertEquals(new SlmKey("lock", dir), new SlmKey(6, "lock", dir));
		assertNotEquals(new SlmKey(5, "lock", dir), new SlmKey(5, null, dir));
		assertNotEquals(new SlmKey(5, null, dir), new SlmKey(5, null, new File("other")));
		// Custom locking without a lock uses node locking, but keeps its own key.
		SlmKey custom = new SlmKey(6, null, dir);
		assertEquals(5, custom.getLockType());
		// Equality follows the lock type given to the constructor, not the one getLockType
		// reports: 6 and 5 differ here even though both report 5.
		assertNotEquals(new SlmKey(5, null, dir), custom);
	}

	@Test
	public void featureKeysAreEqualByProductSkuAndSuite() {
		assertEquals(new LcFeatureKey(1, 2), new LcFeatureKey(1, 2));
		assertEquals(new LcFeatureKey(1, 2).hashCode(), new LcFeatureKey(1, 2).hashCode());
		assertNotEquals(new LcFeatureKey(1, 2), new LcFeatureKey(1, 3));
		assertNotEquals(new LcFeatureKey(1, 2), new LcFeatureKey(2, 2));
		// Suite keys compare by suite name alone.
		assertEquals(new LcFeatureKey("suite"), new LcFeatureKey("suite"));
		assertNotEquals(new LcFeatureKey("suite"), new LcFeatureKey("other"));
	}
}
