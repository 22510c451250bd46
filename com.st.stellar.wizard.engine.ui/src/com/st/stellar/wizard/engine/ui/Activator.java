package com.st.stellar.wizard.engine.ui;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.handlers.ExternalWizardCommandHandler;
import com.st.stellar.wizard.engine.ui.handlers.WizardsEngineExtensionParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator for the Wizard Engine suite.
 *
 * For every wizard defined in the extension point, the
 * WizardRegistry contains:<br>
 *  - the extension itself holding the parsed information for the wizard<br>
 *  - a map associating the active wizard with a given component<br>
 *
 * Every valid wizard extension also gets a command in the wizard category.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.st.stellar.wizard.engine.ui";

	public static final String IMG_ZOOM_IN = "zoom.in";
	public static final String IMG_ZOOM_OUT = "zoom.out";
	public static final String IMG_ZOOM_DEFAULT = "zoom.default";
	public static final String IMG_ENABLED = "enabled";
	public static final String IMG_DISABLED = "disabled";
	public static final String IMG_FIT_MODE = "fitMode";
	public static final String IMG_WIZARD = "wizard";
	public static final String IMG_WIZARD_DIS = "wizard_dis";
	public static final String IMG_EMPTY = "empty";
	public static final String IMG_RESET = "reset";
	// Default cursors.
	public static final Cursor cursorWait = new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
	public static final Cursor cursorArrow = new Cursor(Display.getDefault(), SWT.CURSOR_ARROW);
	public static final Cursor cursorMove = new Cursor(Display.getDefault(), SWT.CURSOR_SIZEALL);
	public static final Cursor cursorHand = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	private static Activator plugin;
	private static Logger logger = LogManager.getLogger(Activator.class);
	private static BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
	    // The context is stored before super.start so getContext() returns it to anything the base
	    // start triggers.
	    Activator.context = context;
		super.start(context);
		plugin = this;
	}

	/**
	 * Initialize an image registry.
	 *
	 * @param registry
	 *            The image registry
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		// Registry resources
		registerImage(registry, IMG_ZOOM_IN, "zoomin.png");
		registerImage(registry, IMG_ZOOM_OUT, "zoomout.png");
		registerImage(registry, IMG_ZOOM_DEFAULT, "zoomdefault.png");
		registerImage(registry, IMG_DISABLED, "disabled.png");
		registerImage(registry, IMG_ENABLED, "enabled.png");
		registerImage(registry, IMG_FIT_MODE, "zoomFit.png");
		registerImage(registry, IMG_WIZARD, "wizard.gif");
		registerImage(registry, IMG_WIZARD_DIS, "wizard_dis.gif");
		registerImage(registry, IMG_EMPTY, "empty.png");
		registerImage(registry, IMG_RESET, "reset.png");
	}

	/**
	 * Get a registered image descriptor.
	 *
	 * @param key
	 *            The image registry key
	 * @return The image descriptor registered under the key.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
     * Register an image descriptor.
     *
     * @param registry
     *            The image registry
     * @param key
     *            The image registry key
     * @param path
     *            File path for the image, relative to the icons folder
     */
    private void registerImage(ImageRegistry registry, String key, String path) {
        // Any failure is logged and the key stays unregistered, so getImage for that key returns
        // null instead of throwing.
        try {
            IPath iconPath = new Path("icons/" + path);
            URL url = FileLocator.find(getBundle(), iconPath, null);
            // A file missing from the icons folder is skipped silently.
            if (url != null) {
                ImageDescriptor desc = ImageDescriptor.createFromURL(url);
                registry.put(key, desc);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

	
    /**
	 * Get a registered image.
	 *
	 * @param imageName
	 *            The image registry key
	 * @return The image registered under the key.
	 */
	public Image getImage(String imageName) {
       return getImageRegistry().get(imageName);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Clearing plugin makes getDefault() return null after shutdown, so callers must not cache
		// the result across a restart.
		plugin = null;
		Activator.context = null;
        cursorArrow.dispose();
        cursorWait.dispose();
        cursorMove.dispose();
        cursorHand.dispose();
		super.stop(context);
	}
	
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns null both when the wizard name is unknown and when no wizard is active for the given
	 * component.
	 */
	public AbstractExternalWizard getActiveWizard(String wizardname, Component component) {
		WizardItem wizardItem = getWizardsRegistry().get(wizardname);
		if(wizardItem!=null){
			return wizardItem.activeWizards.get(component);
		}
		return null;
	}
	
	/**
	 * The registry is built lazily on first use rather than in start(), because building it needs
	 * the workbench command service, which is only there once the workbench is running.
	 */
	private Map<String, WizardItem> getWizardsRegistry(){
		if(wizardsRegistry==null)
			initializeWizardsRegistry(Platform.getExtensionRegistry());
		
	return this.wizardsRegistry;}
	
	/**
	 * Unknown wizard names are ignored, so an active wizard is stored only for names found in the
	 * registry; at most one wizard per component.
	 */
	public void setActiveWizard(String wizardname, Component component,	AbstractExternalWizard wizard) {
		WizardItem wizardItem= getWizardsRegistry().get(wizardname);
		if(wizardItem!=null){
			wizardItem.activeWizards.put(component, wizard);
		}
	}
	/**
	 * Removes by component alone; the wizard argument is not compared, so whatever wizard is
	 * active for that component is cleared.
	 */
	public void resetActiveWizard(String wizardname, Component component,	AbstractExternalWizard wizard) {
		WizardItem wizardItem= getWizardsRegistry().get(wizardname);
		if(wizardItem!=null){
			wizardItem.activeWizards.remove(component);
		}
	}

	/**
	 * One entry per registered wizard extension, pairing it with the wizard currently active for
	 * each component.
	 */
	class WizardItem{
		WizardItem(IExtension wizardExtension) {
			this.extension=wizardExtension;
		}
		IExtension extension;
		private Map<Component, AbstractExternalWizard> activeWizards= new HashMap<Component,AbstractExternalWizard>();
	}
	private Map<String, WizardItem> wizardsRegistry = null;
	public Set<String> getWizardsRegistryKeys() { return getWizardsRegistry().keySet(); }
	/**
	 * The map is assigned before the category check, so if the category is missing the registry
	 * stays empty and is not rebuilt on later calls.
	 */
	private void initializeWizardsRegistry(IExtensionRegistry reg){
		wizardsRegistry=new HashMap<String, Activator.WizardItem>();
		IExtension[] extensions = WizardsEngineExtensionParser.getWizardsEngineExtensions();
		/*
		 * Wizards registered as extensions can be activated from a Command.
		 * Each valid extension gets a command in the wizard category.
		 */

		ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
		// Without the wizard category no commands can be defined, so no wizard is registered at
		// all and every lookup by name returns null.
		Category cat = cmdService.getCategory("com.st.stellar.wizard.category");
		if (!cat.isDefined()) {
			logger.error("com.st.stellar.wizard.category not defined");
			return;
		}
		for (IExtension extension : extensions) {
			// Invalid extensions get neither a command nor a registry entry.
			if (!extension.isValid())
				continue;
			// Each command id is the extension's unique identifier plus ".command"; a command
			// defined elsewhere is reused and only has its handler replaced.
			Command c = cmdService.getCommand(extension.getUniqueIdentifier()+".command");
			if (!c.isDefined()){
				c.define("Command "+extension.getUniqueIdentifier(),"Execute external wizard for " + extension.getUniqueIdentifier(), cat );
			}
			c.setHandler(new ExternalWizardCommandHandler());
	
			// Keys are unique identifiers, so a later extension with the same identifier replaces
			// the earlier entry and its active-wizard map.
			wizardsRegistry.put(extension.getUniqueIdentifier(), new WizardItem(extension));
		}
		
	}

	public IExtension getWizardExtension(String extName) {
		WizardItem wizardItem = getWizardsRegistry().get(extName);
		if(wizardItem!=null){
			return wizardItem.extension;
		}
		return null;
	}

	public static BundleContext getContext() {
		return context;
	}
}
