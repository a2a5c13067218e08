/*
 * Stand-in for the licensing engine (com.tormevo.sanctuary.c8), a separate product that no
 * registry serves. It grants no licence: no key is ever active and its licence server refuses
 * every checkout.
 */
package com.tormevo.sanctuary.c8;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The eSlips of a manager that a licence renewal would renew.
 */
public interface ILicenseRenewalState {
	/** Stands for every product id. */
	int ALL_PRODUCT_IDS = -1;

	void setInactiveProfilesOnly(boolean inactiveOnly);

	Collection<IESlipRenewalProfile> getLicenseRenewalProfiles();

	static class Utility {
		/**
		 * The renewal state of the manager's eSlips that hold a product of the given ids (any
		 * product when the ids hold -1).
		 */
		public static ILicenseRenewalState newLicenseRenewalState(final SanctLicenseManager manager, final Set<Integer> productIds) throws SanctException {
			return new ILicenseRenewalState() {
				private boolean inactiveOnly;

				public void setInactiveProfilesOnly(boolean inactiveOnly) {
					this.inactiveOnly = inactiveOnly;
				}

				public Collection<IESlipRenewalProfile> getLicenseRenewalProfiles() {
					List<IESlipRenewalProfile> profiles = new ArrayList<IESlipRenewalProfile>();
					for (LicensePackage slip : manager.getSlipSet()) {
						if (slip.isESlip() && renews(slip))
							profiles.add(slip);
					}
					return profiles;
				}

				private boolean renews(LicensePackage slip) {
					for (Product product : slip.getProductLicenses()) {
						if ((productIds.contains(ALL_PRODUCT_IDS) || productIds.contains(product.getProductId()))
								&& !(inactiveOnly && manager.isActive(product)))
							return true;
					}
					return false;
				}
			};
		}
	}
}
