/*
 * Reads contributions to the com.st.stellar.wizard.engine extension point and exposes the data of
 * each contribution's WizardEngine element: its name, description text, template resource, and
 * enabled and disabled icons. Each per-extension getter first finds that element with
 * getEngineConfig and returns null when it is absent. Icons are loaded from the contributing
 * bundle and kept in one shared cache keyed by resource URL, so repeated lookups return the same
 * Image. Exceptions in the getters wrapped in try blocks are logged and turned into a null result.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import com.st.stellar.wizard.engine.extension.IWizardsEngineExtensionParser;
import com.st.stellar.wizard.engine.utils.ObjectCache;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class WizardsEngineExtensionParser implements
		IWizardsEngineExtensionParser {

	private static final Logger logger = LogManager
			.getLogger(WizardsEngineExtensionParser.class);

	/**
	 * Returns only the extensions that report themselves valid; the array is empty when the
	 * extension point is not registered.
	 */
	public static IExtension[] getWizardsEngineExtensions() {
		ArrayList<IExtension> list = new ArrayList<IExtension>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint point = registry
				.getExtensionPoint("com.st.stellar.wizard.engine");

		if (point != null) {

			IExtension[] extensions = point.getExtensions();

			for (IExtension extension : extensions) {

				if (extension.isValid()) {

					list.add(extension);
				}
			}
		}

		return list.toArray(new IExtension[list.size()]);
	}

	public static String getName(IExtension extension) {
		try {
			IConfigurationElement config = getEngineConfig(extension);
			if (config == null) {
				return null;
			}
			return config.getAttribute("name");
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;

	}

	/**
	 * Returns the value of the first description child, or null when the element or every
	 * description child is missing. Unlike the other getters, this one does not catch exceptions.
	 */
	public static String getDescription(IExtension extension) {
		IConfigurationElement config = getEngineConfig(extension);
		if (config != null) {
			final IConfigurationElement[] descConfig = config
					.getChildren("description");
			if (descConfig.length > 0) {
				return descConfig[0].getValue();
			}
		}
		return null;
	}

	/**
	 * The template attribute is resolved as a resource path inside the bundle named by the
	 * extension's contributor.
	 */
	public static URL getTemplate(IExtension extension) {
		try {
			IConfigurationElement config = getEngineConfig(extension);
			if (config == null) {
				return null;
			}
			String template = config.getAttribute("template");
			Bundle bundle = Platform.getBundle(extension.getContributor()
					.getName());
			return bundle.getResource(template);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}

	/**
	 * Shared by getImage and getDisabledImage and keyed by URL string, so an enabled icon and a
	 * disabled icon pointing at the same resource share one Image. The cache is created with a
	 * capacity argument of 200.
	 */
	private static Map<String, Image> _images = new ObjectCache<>(
			200);

	public static Image getImage(IExtension extension) {
		try {
			IConfigurationElement config = getEngineConfig(extension);
			if (config == null) {
				return null;
			}

			String icon = config.getAttribute("icon");
			Bundle bundle = Platform.getBundle(extension.getContributor()
					.getName());
			URL url = bundle.getResource(icon);

			if (url == null) {
				return null;
			}

			// The cache is checked before any stream is opened; on a miss the icon is read from
			// the bundle and stored under its URL.
			Image image = _images.get(url.toString());
			if (image == null) {
				// The Image is created on the current thread's display, so this must run on the UI
				// thread.
				try (InputStream in = url.openStream()) {
					image = new Image(Display.getCurrent(), in);
				}

				_images.put(url.toString(), image);
			}

			return image;

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return null;
	}

	public static Image getDisabledImage(IExtension extension) {
		try {
			IConfigurationElement config = getEngineConfig(extension);
			if (config == null) {
				return null;
			}

			String icon = config.getAttribute("disabledIcon");
			Bundle bundle = Platform.getBundle(extension.getContributor()
					.getName());
			URL url = bundle.getResource(icon);

			if (url == null) {
				return null;
			}

			// Same lookup as getImage, except that the resource path comes from the disabledIcon
			// attribute.
			Image image = _images.get(url.toString());
			if (image == null) {
				try (InputStream in = url.openStream()) {
					image = new Image(Display.getCurrent(), in);
				}

				_images.put(url.toString(), image);
			}

			return image;

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return null;
	}

	/**
	 * Returns the first configuration element named WizardEngine, or null when the extension has
	 * none.
	 */
	private static IConfigurationElement getEngineConfig(IExtension extension) {
		IConfigurationElement[] configs = extension
				.getConfigurationElements();

		for (IConfigurationElement config : configs) {

			if (config.getName().equals("WizardEngine")) {
				return config;
			}
		}
		return null;
	}

}
