package com.tormevo.sanctuary.example;

import java.io.File;
import java.io.IOException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * The host's part: starts Equinox in this process with the Eclipse bundles of the class path and
 * the gateway and example folder bundles, then runs the example and stops Equinox.
 * Usage: Launcher [licence directory]
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		BundleContext context = start(new File("target/example-configuration"), new File("target/classes"), new File("example"));
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getSymbolicName().startsWith("com.tormevo"))
				System.out.println("bundle " + bundle.getSymbolicName() + ": " + (bundle.getState() == Bundle.ACTIVE ? "ACTIVE" : "state " + bundle.getState()));
		}
		try {
			new ExampleCaller().run(new File(args.length > 0 ? args[0] : "example/licenses"));
		} finally {
			EclipseStarter.shutdown();
		}
	}

	/**
	 * Starts Equinox with a fresh configuration area, then installs and starts every bundle of the
	 * class path but the framework, and each folder bundle. With boot delegation every class comes
	 * from the class path, so callers and bundles share classes and statics.
	 */
	public static BundleContext start(File configuration, File... folderBundles) throws Exception {
		deleteTree(configuration);
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.configuration.area", configuration.getAbsolutePath());
		props.put("org.osgi.framework.bootdelegation", "*");
		props.put("osgi.parentClassloader", "app");
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		List<File> files = new ArrayList<File>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = symbolicName(new File(entry));
			if (name != null && !"org.eclipse.osgi".equals(name))
				files.add(new File(entry));
		}
		files.addAll(Arrays.asList(folderBundles));
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (File file : files)
			bundles.add(context.installBundle("reference:file:" + file.getAbsolutePath()));
		for (Bundle bundle : bundles) {
			if (bundle.getHeaders().get("Fragment-Host") == null)
				bundle.start();
		}
		return context;
	}

	/** The jar's bundle symbolic name, or null for a jar that is no bundle. */
	private static String symbolicName(File jar) throws IOException {
		if (!jar.isFile())
			return null;
		try (JarFile file = new JarFile(jar)) {
			Manifest manifest = file.getManifest();
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			return name == null ? null : name.split(";")[0].trim();
		}
	}

	/**
	 * Tells FrameworkUtil the bundle of a class that came from the class path: the bundle installed
	 * from the class's jar or folder (named in META-INF/services).
	 */
	public static class BundleLocator implements FrameworkUtilHelper {
		public Optional<Bundle> getBundle(Class<?> type) {
			BundleContext context = EclipseStarter.getSystemBundleContext();
			CodeSource source = type.getProtectionDomain().getCodeSource();
			if (context == null || source == null)
				return Optional.empty();
			String location = "reference:" + source.getLocation();
			for (Bundle bundle : context.getBundles()) {
				if (location.equals(bundle.getLocation()) || location.equals(bundle.getLocation() + "/"))
					return Optional.of(bundle);
			}
			return Optional.empty();
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		file.delete();
	}
}
