package com.tormevo.sanctuary.client.gateway;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The gateway bundle's activator. Its static log methods write to the Eclipse log of the
 * plug-in; they do nothing while the plug-in is not started.
 */
public class SanctGatewayPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.tormevo.sanctuary.client.gateway"; //$NON-NLS-1$

	private static SanctGatewayPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static void error(String message) {
		error(message, null);
	}

	public static void error(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	public static void info(String message) {
		log(IStatus.INFO, message, null);
	}

	/**
	 * Logged only while the plug-in is debugging.
	 */
	public static void debug(String message) {
		if (plugin != null && plugin.isDebugging()) {
			log(IStatus.INFO, message, null);
		}
	}

	private static void log(int severity, String message, Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(severity, PLUGIN_ID, message, t));
		}
	}
}
