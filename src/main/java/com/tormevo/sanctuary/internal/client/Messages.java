/*
 * Exposes localized client message strings, which Eclipse NLS fills in from a properties bundle
 * when the class loads.
 */
package com.tormevo.sanctuary.internal.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.tormevo.sanctuary.internal.client.messages";

    public static String EclipseLicenseProduct_lrInProgress;
    public static String EclipseLicenseProduct_blsConnectMsg;

    static {
        // NLS assigns each public static String field the bundle value whose key matches the
        // field's name.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {

    }
}
