/*
 * Joins networked-license and product change listening into one type with no added methods.
 */
package com.tormevo.sanctuary.client;

import com.tormevo.sanctuary.c8.INetworkedLicenseChangeListener;
import com.tormevo.sanctuary.c8.IProductChangeListener;

public interface LicenseStateChangeListener extends INetworkedLicenseChangeListener, IProductChangeListener {

}
