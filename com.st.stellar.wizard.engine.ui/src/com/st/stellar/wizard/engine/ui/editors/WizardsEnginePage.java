/*
 * Shows a wizard's generated HTML/SVG page in an SWT Browser on a form editor page and connects
 * the page's JavaScript callbacks to an EMF model. buildWizardUI generates the input, starts or
 * reuses a local Equinox Jetty server, and points the browser at a servlet registered under an id
 * taken from the editor input's hash code. It also copies the two engine scripts next to
 * wizard.html and registers the browser function objects. Callbacks pass slash-separated property
 * paths, which are resolved to an owner object and feature through EcoreUtil fragments; edits run
 * as SetCommands. A content adapter reschedules a UI job on changed SET notifications, and every
 * refresh path reruns loadScripts. The static port and page count let all open pages share one
 * server.
 */
package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.Messages;
import com.st.stellar.wizard.engine.exceptions.WizardException;
import com.st.stellar.wizard.engine.model.FunctionType;
import com.st.stellar.wizard.engine.model.WizardBrowserFunction;
import com.st.stellar.wizard.engine.ui.Activator;
import com.st.stellar.wizard.engine.ui.dialogs.PropertiesControl;
import com.st.stellar.wizard.engine.ui.dialogs.TooltipMessageControl;
import com.st.stellar.wizard.engine.ui.dialogs.VirtualPropertiesControl;
import com.st.stellar.wizard.engine.ui.listeners.MoveListener;
import com.st.stellar.wizard.engine.utils.OsUtils;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.SegmentSequence;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EAttributeImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.util.EditUIUtil;
import org.eclipse.emfforms.spi.editor.helpers.ResourceSetHelpers;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;

/**
 * Editor part dedicated to Wizard rendering and editing
 *
 */
public class WizardsEnginePage extends FormPage implements IWizardsEnginePage, IPropertyChangeListener, PropertyChangeListener {
	
	/**
	 * Both platform URLs are resolved to local file paths by getUrlFromFile. buildWizardUI copies
	 * the files next to wizard.html, and loadScripts only proceeds when both resolve.
	 */
	private final static String WIZARD_INTERACTION_JS="platform:/plugin/com.st.stellar.wizard.engine/scripts/wizardInteraction.js"; //$NON-NLS-1$
	private final static String WIZARD_ENGINE_JS="platform:/plugin/com.st.stellar.wizard.engine/scripts/wizardEngine.js"; //$NON-NLS-1$
	
	
	/**
	 * Splits a property path into group segments and a final property name.
	 */
	private final static String PATH_SEPARATOR="/"; //$NON-NLS-1$
	/**
	 * In getPropertyFromPath the text after the first ':' is a comma-separated list of property
	 * names, so "x:a,b" means properties "a" and "b" of the root.
	 */
	private final static String GROUP_SEPARATOR=":"; //$NON-NLS-1$
	private final static String SEGMENT_SEPARATOR="@"; //$NON-NLS-1$
	/**
	 * The location listener cancels navigation to any location that contains one of these prefixes
	 * anywhere, not only at its start.
	 */
	private static final String HREF_PREFIX_SPC5="spc5:"; //$NON-NLS-1$
	private static final String HREF_PREFIX_JS="js:"; //$NON-NLS-1$
	private static final String HREF_PREFIX_MENU="menu:"; //$NON-NLS-1$

    /**
     * Keys for _data; only DATA_MODEL is written by this class, in buildWizardUI, and
     * buildFunction reads it back.
     */
    public static final String DATA_GROUP = "group"; //$NON-NLS-1$
    public static final String DATA_COMPONENT = "component"; //$NON-NLS-1$
    public static final String DATA_MODEL = "model"; //$NON-NLS-1$
    
    
    private static Logger logger = LogManager.getLogger(WizardsEnginePage.class);
    
    
    /**
     * Page ID
     */
	public static final String ID="com.st.stellar.wizard.engine.wizardspage"; //$NON-NLS-1$
	
	
		
	/**
	 * Attached to the model in buildWizardUI, guarded against a second add on rebuild, and removed
	 * in dispose.
	 */
	private Adapter _updateAdapter = new ComponentAdapter();
	
	/**
	 * Only the resource set built in loadResource uses this stack; the property-setting methods
	 * execute on the command stack of the editing domain found for the model.
	 */
	private final BasicCommandStack _commandStack = new BasicCommandStack();
	
	
	/**
	 * Toolkit used to simplify SWT creation
	 */
	private FormToolkit _toolkit;
	
	
	/**
	 * Root swt container
	 */
	private ScrolledForm _form;
	
	/**
	 * Page label
	 */
	private String _title;
	
	/**
	 * Associated {@link WizardEngineEditorInput}
	 */
	private WizardEngineEditorInput _editorInput;
	
	/**
	 * User defined data attached to current page
	 */
    private Map<String, Object> _data = new HashMap<>();
    
    
    
    /**
	 * Properties popup control
	 */
	private PropertiesControl _infoCtrl;
	
	/**
	 * Tooltip popup control
	 */
	private TooltipMessageControl _tooltipCtrl;
    
	
	
    /**
     * Browser control used to render the wizard svg 
     */
	private Browser _browser;
	
	
	/**
	 * Mouse listener to detect mouse outside of the popup control
	 */
	private MouseListener _mouseListener;
	
	/**
	 * Browser content size computed from the SVG dimensions
	 */
	private int _width = 1000;
	/**
	 * Defaults stay at 1000 unless the loaded SVG reports its size in millimetres. A size of
	 * "210.7mm" by "297mm" becomes 310 by 397, because the cast truncates the parsed float before
	 * 100 is added.
	 */
	private int _height = 1000;
	
	/**
	 * Map containing all the browser functions 
	 */
	private Map<String, BrowserFunction> _browserFunctions = new HashMap<>();
	
	
	/**
	 * Move listener attached to this page
	 */
	private MoveListener _moveListener;
	
	/**
	 * Preference store
	 */
	private IPreferenceStore _store=null;
	
	
	/**
	 * Runs internalUpdateWizardImage on the UI thread. The adapter cancels a pending run before
	 * scheduling, so a burst of model changes does not queue separate runs. dispose sets this to
	 * null, which the adapter checks.
	 */
	private UIJob _updateJob = new UIJob("Update UI") {
        public IStatus runInUIThread(IProgressMonitor monitor) {
            internalUpdateWizardImage();
            return Status.OK_STATUS;
        }

    };

	/**
	 * Looked up again from the bundle context on each start and stop rather than kept as the
	 * single source of the service.
	 */
	private HttpService httpService = null;

	/**
	 * dispose can be reached both from the form's dispose listener and from the editor, so this
	 * flag makes the teardown run once.
	 */
	private boolean disposed = false;
	
	/**
	 * Server port number.
	 */
	private static int port = 0;
	/**
	 * Counts pages that have registered a servlet, shared with the static port. stopHttpServer
	 * stops the shared Jetty server and resets the port to 0 once this falls below 1, so the next
	 * page picks a fresh port.
	 */
	private static int nbServers = 0;
	
	/**
	 * Script used to extract the image dimension (width height)
	 */
	private static final String getSVGSize = 
			"function getSVGSize() {\n" + 
			"    var svg = document.getElementById('wizard-svg');\n" + 
			"    if( svg ) {" + 
			"        var svgDoc = svg.contentDocument;\n" + 
			"        var width = svgDoc.documentElement.getAttribute('width');\n" + 
			"        var height = svgDoc.documentElement.getAttribute('height');\n" + 
			"        res = '<'+width+','+height+'>';\n" + 
			"        return res;\n" + 
			"    }\n" + 
			"}\n";
	
	
	/**
	 * Script defining helpers to load javascript files
	 */
	private static final String loadScript = 
			"function loadScript(url) {\n" + 
					"    var head = document.getElementsByTagName('head')[0];\n" + 
					"    var script = document.createElement('script');\n" + 
					"    script.type = 'text/javascript';\n" + 
					"    script.src = url;\n" + 
					"    head.appendChild(script);\n" + 
					"}\n"+
				"function loadUserBindings(url, callback) {\n" + 
					"    var head = document.getElementsByTagName('head')[0];\n" + 
					"    var script = document.createElement('script');\n" + 
					"    script.type = 'text/javascript';\n" + 
					"    script.src = url;\n" + 
					"    if( typeof callback != 'undefined' ) {\n" + 
					"        script.onreadystatechange = callback;\n" +
					"        script.onload = callback;\n" +
					"     }\n" + 
					"    head.appendChild(script);\n" + 
					"    return 1;\n" + 
					"}\n";

	/**
	 * Names the Equinox Jetty instance so startHttpServer and stopHttpServer refer to the same
	 * server.
	 */
	private static final String HTTP_SERVER_NAME = "WizardEngineHttpServer";
	
	
	/**
	 * Model modification listener
	 *
	 */
	private class ComponentAdapter extends EContentAdapter {

		@Override
		public void notifyChanged(Notification notification) {
			// Keeps the adapter on the contents the change adds or removes.
			super.notifyChanged(notification);
			// Only SET notifications lead to a refresh; adds, removes and unsets are ignored here
			// apart from the adapter bookkeeping done by the super call.
			switch (notification.getEventType()) {
			case Notification.SET:
				// A first assignment from null, or a set that stores an equal value, does not
				// trigger a refresh.
				if( notification.getOldValue() != null && !notification.getOldValue().equals(notification.getNewValue())) {
					// Null once the page is disposed, so late notifications do nothing.
					if( _updateJob != null ) {
						_updateJob.cancel();
						_updateJob.schedule();
					}
				}
				break;

			default:
				break;
			}
			
		}
		
	};
	

	
	/**
	 * Helper class to ease creation of {@link FunctionType}
	 *
	 */
	public static class FunctionTypeBuilder {
		
		private String _function;
		private String _pathToProperty;
		private Component _component;
		
		private BrowserFunction _browserFunction=null;
		
		/**
		 * All three arguments must be non-null. The browser function is optional, but build needs
		 * it.
		 */
		public FunctionTypeBuilder(String functionName, String path, Component component) {
			Assert.isNotNull(functionName);
			Assert.isNotNull(path);
			Assert.isNotNull(component);
			
			_function=functionName;
			_pathToProperty=path;
			_component=component;
		}
		
		/**
		 * Returns null when no browser function was registered under the name. buildFunction
		 * passes this null on, executeFunction returns null for it, and buildMenuHandler drops the
		 * menu entry.
		 */
		public FunctionType build() {
			if( _browserFunction!=null)
				return new WizardBrowserFunction(_function, _pathToProperty, _component, _browserFunction);
			else return null;
		}

		public FunctionTypeBuilder setBrowserFunction(BrowserFunction _browserFunction) {
			this._browserFunction = _browserFunction;
			return this;
		}

	}
	
	/**
	 * Only stores the title and input; no widget exists until createFormContent runs.
	 */
	public WizardsEnginePage(WizardsEngineEditor editor, String id, String title, WizardEngineEditorInput editorInput) {
		super(editor, id, title);
		
		this._title=title;
		this._editorInput=editorInput;
	}

	/**
	 * The store is dereferenced without a null check in the location listener, the progress
	 * listener and dispose. It must therefore be set before the browser page loads.
	 */
	public void setStore(IPreferenceStore store) {
		this._store=store;
	}
	
	/**
	 * The form is built inside the progress service's runInUI so a busy indicator is shown during
	 * generation and server start. Invocation and interrupt failures are printed, not rethrown, so
	 * the page can come up empty.
	 */
	@Override
	protected void createFormContent(final IManagedForm managedForm) {
		
		this._toolkit = managedForm.getToolkit();

		IProgressService progressService = PlatformUI.getWorkbench()
				.getProgressService();
		try {
			progressService.runInUI(progressService,
					new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor) {

							monitor.beginTask(Messages.WizardsEnginePage_2, IProgressMonitor.UNKNOWN);

							// Ties this page's dispose to the form widget, so closing the form
							// stops the server and removes the model adapter.
							managedForm.getForm().addDisposeListener(new DisposeListener(){
								@Override
								public void widgetDisposed(DisposeEvent e) {
									dispose();
								}
								
							});
							
							_form = managedForm.getForm();
							_form.setText(_title);
							
							_toolkit.decorateFormHeading(_form.getForm());
							_form.getBody().setLayout(new GridLayout());
							// Passing null makes buildWizardUI create a fresh container under the
							// form body instead of rebuilding an existing one.
							buildWizardUI(null);
							// The reflow is needed for the scrolled form to size itself around the
							// newly created browser.
							_form.reflow(true);
						}
					}, null);
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

	}

	
	
	static void setZoom(Browser browser, float zoom) {
	}
	/**
	 * Build the wizard UI.
	 * 
	 * @param container
	 */
	@SuppressWarnings("unused")
	private void buildWizardUI(Composite container) {

		// With a null container, a new composite is created under the form body. Otherwise the
		// given container's children and the current move listener are disposed and the UI is
		// rebuilt inside it.
		Composite wizardContainer=null;
		if(container==null) {
		    wizardContainer = _toolkit.createComposite(_form.getBody(), SWT.NONE);
		    wizardContainer.setLayout(new GridLayout());
            wizardContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		} else {
		    // Redraw stays off during the rebuild and is turned back on after the browser
		    // functions are registered.
		    container.setRedraw(false);
		    for( Control c : container.getChildren()) {
		        c.dispose();
		    }
		    wizardContainer = container;
		    if( _moveListener != null) {
		        _moveListener.dispose();
		    }
		}
		
		
		// Stored under DATA_MODEL because buildFunction reads the model through getData, not from
		// the input.
		Component model = _editorInput.getModel();
		setData(DATA_MODEL, model);

		// Add an update listener
		if( ! model.eAdapters().contains(_updateAdapter) ) {
			model.eAdapters().add(_updateAdapter);
		}
	
		// WebKit is used on macOS and Linux, Edge on other 64-bit systems, and Mozilla on the
		// rest.
		if (OsUtils.isMac() || OsUtils.isLinux())
			this._browser = new Browser(wizardContainer, SWT.WEBKIT);
		else if (OsUtils.is64()) {
			this._browser = new Browser(wizardContainer, SWT.EDGE);
		} else {

			this._browser = new Browser(wizardContainer, SWT.MOZILLA);
		}
		this._browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		

		// Runs before the file name is read and the server is started, so the page is served from
		// what this call leaves in place.
		_editorInput.generate();

		try {
			File f = new File(_editorInput.getFileName());
			
			int port = startHttpServer();
			_browser.setUrl("http://localhost:"+port+"/"+getServerId()+"/wizard.html");

			
			// The engine scripts are copied into the served directory so the page can load them by
			// relative URL. Files.copy without options fails when the target already exists;
			// copyFile prints that failure and keeps the earlier copy.
			String interactionSrcPath = getUrlFromFile(WIZARD_INTERACTION_JS);
            String engineSrcPath = getUrlFromFile(WIZARD_ENGINE_JS);
			
          	String interactionDestPath = getUrlFromFile(f.toURI().toString().replace("wizard.html", "wizardInteraction.js"));
          	copyFile("file://"+interactionSrcPath, "file://"+interactionDestPath);
          	
        	String engineDestPath = getUrlFromFile(f.toURI().toString().replace("wizard.html", "wizardEngine.js"));
          	copyFile("file://"+engineSrcPath, "file://"+engineDestPath);
			
			// changing lets normal navigation proceed but cancels null or empty locations and the
			// menu, js and spc5 pseudo-links. Those are handled through browser functions, not by
			// loading a page.
			_browser.addLocationListener(new LocationListener() {
				
				@Override
				public void changing(LocationEvent event) {
					String hrefStr = event.location;
					if( hrefStr != null && !hrefStr.isEmpty()) {
						
						// First handle contextual menu
						if( hrefStr.contains(HREF_PREFIX_MENU)) {
							
							event.doit=false;
						} else if( hrefStr.contains(HREF_PREFIX_JS)) {
							
							// Js call request
							event.doit=false;
						} else if( hrefStr.contains(HREF_PREFIX_SPC5)) {
							
							event.doit=false;
						}
					} else {
						event.doit=false;
					}
				}

				// Restores the scroll offsets that storeScrollbarPos saved when the previous page
				// closed; setScrollbarPos delays the scroll by 10 ms.
				@Override
				public void changed(LocationEvent event) {
				    int posH = _store.getInt("wizard.zoom.scrollbar.pos.h");
		            int posV = _store.getInt("wizard.zoom.scrollbar.pos.v");
				    
				    setScrollbarPos(posH, posV);
				}
				
			});

			// Suppresses the browser's native context menu; custom menus come from
			// buildMenuHandler.
			_browser.addMenuDetectListener(new MenuDetectListener() {

				@Override
				public void menuDetected(MenuDetectEvent e) {
					e.doit=false;
				}

			});

			// On each completed load, the form is relaid out, the SVG size is read, and the wizard
			// scripts are injected.
			_browser.addProgressListener(new ProgressListener() {
				@Override
				public void changed(ProgressEvent event) {
				}

				@Override
				public void completed(ProgressEvent event) {
					
					
					_form.getBody().layout(true, true);
          
					// Get SVG image size width/height
					String script = getSVGSize;
					script += "return getSVGSize();\n";
					Object res = _browser.evaluate(script);
					if( res != null) {
					    // Expects exactly "<W mm,H mm>" without spaces, such as "<210mm,297mm>"
					    // giving groups "210" and "297". Each number needs at least two digits,
					    // and a size in any other unit keeps the previous width and height.
					    Pattern pattern = Pattern.compile("^<([0-9]+\\.*[0-9]+)mm,([0-9]+\\.*[0-9]+)mm>$");
						Matcher matcher = pattern.matcher(res.toString());
						if( matcher.find()) {
							String w = matcher.group(1);
							String h = matcher.group(2);
							
							_width = (int) Float.parseFloat(w)+100;
							_height = (int) Float.parseFloat(h)+100;
							
					          // The derived size is also written to the preference store under the
					          // window keys, so readers of the store see the latest SVG size.
					          _store.setValue("wizard.window.width", _width); //$NON-NLS-1$
					          _store.setValue("wizard.window.height", _height); //$NON-NLS-1$
					          
          }
          }
          

					// Scripts are injected only after the load completes, since loadUserBindings
					// appends to the document head.
					loadScripts();
					
				}

			});

		} catch (SWTError e) {
			logger.error(Messages.WizardsEnginePage_33+e.getMessage());
			return;
		} catch (Exception e) {
			logger.error(Messages.WizardsEnginePage_33+e.getMessage());
			return;
		}

		// These objects are given the page and the browser. buildFunction can only find a function
		// by name once it has been passed to addBrowserFunction.
		new SetValueFunction(this, _browser);
		new MenuChangePropertyFunction(this, _browser);
		new EditPropertyFunction(this, _browser);
		new ChangeCursorFunction(this, _browser);
		new GetPropertyValueFunction(this, _browser);
		new GetPropertyErrorFunction(this, _browser);
		new DisplayTooltipFunction(this, _browser);
		new WizardInitFunction(this, _browser);
		new ToggleBooleanPropertyFunction(this, _browser);
		new RefreshImageFunction(this, _browser);
		
		if(container != null) {
		    container.setRedraw(true);
		}

  _browser.addMouseWheelListener(new MouseWheelListener() {

     @Override
     public void mouseScrolled(MouseEvent e) {
       if ((e.stateMask & SWT.CTRL) != 0) {
         System.out.println("mousewheel listener");
       }
     }
 
   });

      // Replaces the listener disposed at the start of a rebuild.
      _moveListener = new MoveListener(this);
	}
    
    
    /**
     * Reinjects wizardBinding.js and calls wizInit when it has loaded. Every refresh path ends
     * here instead of reloading the page.
     */
    private void loadScripts() {
        
        // A timer or job may fire after the page is closed, so a disposed form body ends the call
        // without touching the browser.
        if( _form.getBody().isDisposed() ) {
            logger.info("loadScripts:disposed"); //$NON-NLS-1$
            return;
        }
        
        // Both plugin scripts must resolve to file paths before anything is injected, although the
        // injected script itself only names wizardBinding.js.
        boolean resolved=true;
        
        String interactionPath = getUrlFromFile(WIZARD_INTERACTION_JS);
        resolved=resolved && interactionPath != null;
        
        String enginePath = getUrlFromFile(WIZARD_ENGINE_JS);
        resolved=resolved && enginePath != null;
   
        if( resolved) {
            
            String script = loadScript;
            script += "function myInitFunction() {\n";
            script += "    wizInit()\n";
            script += "};\n";
            
            // The relative URL resolves against the page URL, so the bindings file is fetched from
            // this page's servlet path. loadUserBindings returns 1, so a null evaluation result
            // means the call did not complete.
            script += "return loadUserBindings('wizardBinding.js', myInitFunction);\n";
            try {
                if (_browser.evaluate(script) == null) {
                    logger.error("Cannot evaluate loadScript");
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        } else {
            logger.error("cannot load wizard javascript"); //$NON-NLS-1$
        }
        
    }
    
    /**
     * Swaps "wizard.html" in the current browser URL for the given file name and converts the
     * result with FileLocator; returns null after logging on a malformed URL or I/O failure.
     */
    private String getUrlFromBrowserFile(String fileName) {
        
        URL url;
        String urlPath = "";
        try {
            url = new URL(_browser.getUrl().replace("wizard.html", fileName));
            try {
                urlPath = FileLocator.toFileURL(url).getPath();
            } catch (IOException e) {
                String message = NLS.bind(Messages.WizardsEnginePage_16, fileName);
                
                logger.error(message);
                urlPath = null;
            }
        } catch (MalformedURLException e1) {
            String message = NLS.bind(Messages.WizardsEnginePage_16, fileName);
            logger.error(message);
            urlPath = null;
        }
        return urlPath;
    }
    
    /**
     * Joins the file's lines with the platform line separator. Any URI or I/O failure gives an
     * empty string rather than null.
     */
    private String readJavascriptFromFile(String urlPath) {
        String content = "";
        
        try {
            URI fileUri = new URI("file://"+urlPath);
            content = Files.lines(Paths.get(fileUri)).collect(Collectors.joining(System.lineSeparator()));
        }  catch (URISyntaxException e) {
            e.printStackTrace();
            content = "";
        } catch (IOException e) {
            e.printStackTrace();
            content = "";
        }
        
        return content;
    }

    /**
     * FileLocator.toFileURL turns a platform:/plugin URL into a local file URL, and only its path
     * is returned, such as ".../scripts/wizardEngine.js". A malformed URL or I/O failure is logged
     * and gives null.
     */
    private String getUrlFromFile(String fileName) {
        
        URL url;
        String urlPath = "";
        try {
            url = new URL(fileName);
            try {
                urlPath = FileLocator.toFileURL(url).getPath();
            } catch (IOException e) {
                String message = NLS.bind(Messages.WizardsEnginePage_16, fileName);
                
                logger.error(message);
                urlPath = null;
            }
        } catch (MalformedURLException e1) {
            String message = NLS.bind(Messages.WizardsEnginePage_16, fileName);
            logger.error(message);
            urlPath = null;
        }
        return urlPath;
    }
	
   
	
	/**
	 * Handle javascript call.
	 * 
	 * @param href
	 * @param arguments
	 * @return
	 * 		the result of the function call
	 */
	@Override
	public Object buildCallJSHandler(String href, Object[] arguments) {
		
		// Needs exactly one colon. "js:setValue('a/b')" splits into "js" and "setValue('a/b')",
		// while a path that uses the group separator produces three tokens and is rejected with a
		// log entry.
		String[] tokens=href.split(":");
		if( tokens.length==2) {
			
			FunctionType function=buildFunction(tokens[1]);
			
			return executeFunction(function, arguments);
			
		} else {
			String message=NLS.bind(Messages.WizardsEnginePage_35, new Object[] {href});
			logger.error(message);
		}
		return null;
	}
	
	/**
	 * Build an initialize a {@link FunctionType} from javascript
	 * @param text
	 * 		javascript function call e.g setValueForProperty('/mcu/quartz')
	 * @return
	 * 		the build {@link FunctionType}
	 */
	private FunctionType buildFunction(String text) {
		
		FunctionType function=null;
		
		String path;
		String name;
		// For "setValue('a/b/c')", group 1 gives the name "setValue" and group 2 gives "'a/b/c'".
		// After the quotes are stripped, the path is "a/b/c".
		Pattern pattern = Pattern.compile("^(.*)\\(([^}]+)\\).*$"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(text);
		if( matcher.find()) {
			path=matcher.group(2);
			name=matcher.group(1);
					
			// Remove single quotes.
			path=path.replaceAll("'", ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			Component component = (Component) getData(DATA_MODEL);
			
			// The function name is the key into _browserFunctions, so an unregistered name makes
			// build return null.
			function= new FunctionTypeBuilder(name, path, component).setBrowserFunction(_browserFunctions.get(name)).build();
					
		} else {
			String message=NLS.bind(Messages.WizardsEnginePage_38, new Object[] {text});
			logger.error(message);
		}
		
		return function;
	}
	
	
	/**
	 * buildPropertyFromPath here always returns null, so function.execute receives a null
	 * property. A function that could not be built gives null.
	 */
	protected Object executeFunction(FunctionType function, Object[] arguments) {
		    
		    if( function == null )
		        return null;
		  
		    String path=function.getPathToProperty();
			EObject property = null;
	        try {
	            // A WizardException from the lookup is logged and the call returns null without
	            // executing the function.
	            property = buildPropertyFromPath(path);
            } catch (WizardException e1) {
                logger.error(e1.getMessage());
                return null;
            }
			return function.execute(property, arguments);
	}

	
	/******************************************************
	 * Callback property handlers
	 *******************************************************/
	/**
	 * Returns the primitive value of a property given the input path
	 * @param href
	 * 			ecore path
	 * @return 
	 * 				the primitive value of a property
	 */
	@Override
	public Object getPropertyValue(String href)  {
		
		// Reads from the model current in the editor input at call time.
		Component model = _editorInput.getModel();
		
		return getPropertyValueFromPath(model, href);
		
	}
	
	/**
	 * Returns the primitive value of a property given the input path
	 * @param root
	 * 			root element of the model
	 * @param path
	 * 			ecore path
	 * @return 
	 * 				the primitive value of a property
	 */
	private Object getPropertyValueFromPath(EObject root, String path) {
		// For "a/b/c" the loop builds the fragment "@a/@b", which EcoreUtil.getEObject resolves
		// feature by feature from the root, and "c" is read from that object.
		if( path.contains(PATH_SEPARATOR)) {
			Object result=null;
			
			String[] pathSegments = SegmentSequence.create(PATH_SEPARATOR, path).segments();
			String groupSegment="";
			for( int i=0;i<pathSegments.length-1;i++) {
				String seg = SEGMENT_SEPARATOR+pathSegments[i];
				
				if( groupSegment.length()>0) 
					groupSegment+=PATH_SEPARATOR+seg;
				else groupSegment+=seg;
			}
			String propName = pathSegments[pathSegments.length-1];
			
			try {
				
				EObject group = EcoreUtil.getEObject(root, groupSegment);
				EStructuralFeature property = group.eClass().getEStructuralFeature(propName);
				
				result= group.eGet(property);
			} catch (IllegalArgumentException iae) {
				logger.error("Cannot find property named '"+path+"'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			return result;
		} else {
			// A path without a slash names a feature of the root object itself.
			EStructuralFeature property = root.eClass().getEStructuralFeature(path);
			if( property != null) {
				return root.eGet(property);
			} else {
				logger.error("Cannot find property named '"+path+"'"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		}
	}
	
	
	/**
	 * Returns one entry per named property, in order. Names that do not resolve produce null
	 * entries, which every caller checks. Text before the colon is ignored.
	 */
	public List<EStructuralFeature> getPropertyFromPath(EObject root, String path) {
		List<EStructuralFeature> list=new ArrayList<>();
		
		if( path.contains(GROUP_SEPARATOR)) {
			
			String[] pathArray=path.split(GROUP_SEPARATOR);
			
			String[] propertiesNames = pathArray[1].split(","); //$NON-NLS-1$
			for( String ppath : propertiesNames ) {
				list.add(getSinglePropertyFromPath(root, ppath));
			}
			
		} else {
			list.add(getSinglePropertyFromPath(root, path));
		}
		return list;
	}
	
	
	/**
	 * Uses the same fragment construction as getPropertyValueFromPath and returns the feature from
	 * the resolved owner's class, or null if that class has no feature of that name.
	 */
	public EStructuralFeature getSinglePropertyFromPath(EObject root, String path) {
		
		if( path.contains(PATH_SEPARATOR)) {
			String[] pathSegments = SegmentSequence.create(PATH_SEPARATOR, path).segments();
			String groupSegment="";
			for( int i=0;i<pathSegments.length-1;i++) {
				String seg = SEGMENT_SEPARATOR+pathSegments[i];
				
				if( groupSegment.length()>0) 
					groupSegment+=PATH_SEPARATOR+seg;
				else groupSegment+=seg;
			}
			String propName = pathSegments[pathSegments.length-1];
			
			EObject group = EcoreUtil.getEObject(root, groupSegment);
			return group.eClass().getEStructuralFeature(propName);
		} else {
			return root.eClass().getEStructuralFeature(path);
		}
		
	}
	
	/**
	 * Returns the object that owns the last path segment: the root when there is no slash,
	 * otherwise the object at the fragment built from all but the last segment.
	 */
	public EObject getPropertyParentFromPath(EObject root, String path) {
		
		if( path.contains(PATH_SEPARATOR)) {
			String[] pathSegments = SegmentSequence.create(PATH_SEPARATOR, path).segments();
			String groupSegment="";
			for( int i=0;i<pathSegments.length-1;i++) {
				String seg = SEGMENT_SEPARATOR+pathSegments[i];
				
				if( groupSegment.length()>0) 
					groupSegment+=PATH_SEPARATOR+seg;
				else groupSegment+=seg;
			}
			
			return EcoreUtil.getEObject(root, groupSegment);
		} else {
			return root;
		}

	}
	
	/**
	 * Set primitive value of a property with the input path
	 * @param path
	 * 			ecore path
	 * @param value
	 * 			primitive string value
	 */
	@Override
	public void setPropertyValue(String path, Object value) {
		
		// The value is cast to String and converted with the data type's factory, so "8" for an
		// EInt feature becomes Integer 8. Each property gets its own SetCommand and undo step. A
		// real change reaches the adapter as a SET notification and schedules a refresh.
		Component model = _editorInput.getModel();
		EObject parent = getPropertyParentFromPath(model, path);
		EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(parent);
		
		List<EStructuralFeature> properties = getPropertyFromPath(model, path);
		
		for( EStructuralFeature property : properties ) {
		
			if( property != null) {
				EClassifier eClassifier = property.getEType();
				if( eClassifier instanceof EDataType ) {
					EDataType eDataType = (EDataType) eClassifier;
                    EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
                
                    Object newValue = eFactory.createFromString(eDataType, (String) value);

					Command command= SetCommand.create(editingDomain, parent, property, newValue);
					editingDomain.getCommandStack().execute(command);
				} else {
					logger.error("wrong type for '"+path+"'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				logger.error("Cannot find property named '"+path+"'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Toggle the value of a boolean property with the input path
	 * @param href
	 * 			ecore path of a boolean property
	 */
	@Override
	public void toggleBooleanValue(String href) {
		
		// Reads the current Boolean from the owner and sets the opposite through the factory, so
		// true becomes "false" and then Boolean.FALSE. Only a data type named exactly "EBoolean"
		// is accepted; other types are logged and left unchanged.
		Component model = _editorInput.getModel();
		EObject parent = getPropertyParentFromPath(model, href);
		EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(parent);
		
		List<EStructuralFeature> properties = getPropertyFromPath(model, href);
		
		for( EStructuralFeature property : properties ) {
		
		
			if( property != null) {
				EClassifier eClassifier = property.getEType();
				if( eClassifier instanceof EDataType ) {
					EDataType eDataType = (EDataType) eClassifier;
					if( eDataType.getName().equals("EBoolean")) { //$NON-NLS-1$
						
						EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
						Boolean propValue = (Boolean) parent.eGet(property);
						Object newValue = eFactory.createFromString(eDataType, propValue ? "false" :"true"); //$NON-NLS-1$ //$NON-NLS-2$
	
						Command command= SetCommand.create(editingDomain, parent, property, newValue);
						
						System.out.println("property '"+property.getName()+"' set to "+newValue.toString()); //$NON-NLS-1$ //$NON-NLS-2$
						
						editingDomain.getCommandStack().execute(command);
					} else {
						logger.error("wrong type for '"+href+"', expected type is Boolean");
					}
				} else {
					logger.error("wrong type for '"+href+"'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				logger.error("Cannot find property named '"+href+"'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
	
	/**
	 * Adds only the diagnostic's own message and those of its direct children; deeper levels are
	 * reached by collectDiagnostic's recursion.
	 */
	private void collectChildrenMessages(Diagnostic diagnostic, List<String> errors) {
		errors.add(diagnostic.getMessage());
		for( Diagnostic child : diagnostic.getChildren()) {
			errors.add(child.getMessage());
		}
	}
	
	/**
	 * A diagnostic matches when the attribute in its data, at index 1 for two entries or index 0
	 * for one, has the property's name. The match is by name only, so same-named attributes on
	 * different objects all match. The walk covers the whole tree depth-first.
	 */
	private void collectDiagnostic(EObject model, EStructuralFeature property, Diagnostic diagnostic, String indent, List<String> errors) {
	    List<?> data = diagnostic.getData();
	    if( data.size()==2) {
	        if( data.get(1) instanceof EAttributeImpl) {
	            EAttribute att = (EAttribute) data.get(1);
	            
	            if( att.getName().equals(property.getName())) {
	                collectChildrenMessages(diagnostic, errors);
	            }
	        }
	    } else if (data.size()==1) {
	        if( data.get(0) instanceof EAttributeImpl) {
                EAttribute att = (EAttribute) data.get(0);
                
                if( att.getName().equals(property.getName())) {
                    collectChildrenMessages(diagnostic, errors);
                }
            }
	    }
        for (Diagnostic child : diagnostic.getChildren()) {
        	collectDiagnostic(model, property, child, indent + "  ", errors); //$NON-NLS-1$
        }
    }
	
	/**
	 * The whole model is validated once per property. The result is a list of messages, empty when
	 * no diagnostic names any of the properties.
	 */
	@Override
	public Object getPropertyError(String href) {
		Component model = _editorInput.getModel();
		List<EStructuralFeature> properties = getPropertyFromPath(model, href);
		
		List<String> errors=new ArrayList<String>();
		for( EStructuralFeature property : properties ) {
			Diagnostic diag = Diagnostician.INSTANCE.validate(model);
			collectDiagnostic(model, property, diag, "",errors); //$NON-NLS-1$
		}
		return errors;
	}
	
	/**
	 * DisplayTooltip js callback.
	 * 
	 * @param errorMsg
	 * 			tooltip text
	 */
	@Override
	public void displayTooltip(String errorMsg, int x, int y) {
		
		// A tooltip is created only when none exists and the message is non-empty. A later
		// non-empty message keeps the existing text until an empty or null message disposes the
		// tooltip.
		if( _tooltipCtrl == null && errorMsg != null && !errorMsg.isEmpty()) {
			
			_tooltipCtrl = new TooltipMessageControl(_browser.getShell(),  errorMsg);
		}
		
		if( _tooltipCtrl != null && _tooltipCtrl.isVisible()==false) {
			
			_tooltipCtrl.setLocation(new Point(x, y));
			_tooltipCtrl.setVisible(true);
		}
		
		if(( errorMsg == null || errorMsg.isEmpty()) && _tooltipCtrl != null) {
			_tooltipCtrl.dispose();
			_tooltipCtrl=null;
		}
	}
	
	
	
	/**
	 * MenuChangeProperty js callback.
	 * 
	 * @param br
	 * @param hrefStr
	 * @param x
	 * @param y
	 */
	@Override
	public void buildMenuHandler(Browser br, String hrefStr, int x, int y) {
		
		final Component model = _editorInput.getModel();
		
		EditingDomain editingDomain = AdapterFactoryEditingDomain.getEditingDomainFor(model);
		
		// Takes the text inside the braces. "menu:{Set:set(a/b),Clear:clear(a/b)}" gives the
		// entries "Set:set(a/b)" and "Clear:clear(a/b)". Each entry splits at ':' into a label and
		// a function call, and an entry with another colon is logged and skipped.
		Pattern pattern = Pattern.compile("^.*\\{([^}]+)\\}.*$"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(hrefStr);
		if( matcher.find()) {
			String subHref=matcher.group(1);
			
			// The menu of an earlier request, dismissed without a choice, is disposed first.
			if( br.getMenu() != null && !br.getMenu().isDisposed())
				br.getMenu().dispose();
			// The menu belongs to the browser, which disposes it with the browser if it is never
			// used.
			final Menu menu = new Menu(br);
			for( String token : subHref.split(",")) { //$NON-NLS-1$
				String[] entryTokens=token.split(":"); //$NON-NLS-1$
				if( entryTokens.length==2 ) {
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(entryTokens[0].trim());


					// buildFunction returns null when the name has no registered browser function,
					// and the entry is then left out.
					final FunctionType function = buildFunction(entryTokens[1]);
					if( function == null ) {
						item.dispose();
						continue;
					}
					final String path = function.getPathToProperty();
					// A slash path is resolved from the model root to the object that owns the
					// property; with that object unset there is no property to set.
					final EObject parent = getPropertyParentFromPath(model, path);
					final EStructuralFeature property = parent == null ? null : getSinglePropertyFromPath(model, path);
					//set value
					item.addSelectionListener(new SelectionAdapter() {
						
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The function receives the resolved feature and the string
							// "name:path". A non-null result must be a String, which is converted
							// with the feature's factory and set through a command before the
							// image is refreshed.
							Object res = function.execute(property, new Object[] {function.getFunction()+":"+path}); //$NON-NLS-1$
							if( res != null ) {
								
								if( property != null) {
									EClassifier eClassifier = property.getEType();
									if( eClassifier instanceof EDataType ) {
										EDataType eDataType = (EDataType) eClassifier;
										EFactory eFactory = eDataType.getEPackage().getEFactoryInstance();
										Object newValue = eFactory.createFromString(eDataType,(String)res);
						
										Command command= SetCommand.create(editingDomain, parent, property, newValue);
										editingDomain.getCommandStack().execute(command);
									} else {
										logger.error("wrong type for '"+path+"'"); //$NON-NLS-1$ //$NON-NLS-2$
									}
								}
								updateWizardImage();
							}
							// Any selection disposes the menu, whether or not a value was set.
							menu.dispose();
						}
					});
					
				} else {
					String message=NLS.bind(Messages.WizardsEnginePage_43, new Object[] {hrefStr, token});
					logger.error(message);
				}
			
				
			}
			// The menu opens at the coordinates given by the script.
			br.setMenu(menu);
			menu.setLocation(new Point(x, y));
			menu.setVisible(true);
		} else {
			String message=NLS.bind(Messages.WizardsEnginePage_44, new Object[] {hrefStr});
			logger.error(message);
		}
	}
	
	/**
	 * Update wizard image on every change in the model
	 */
	private void internalUpdateWizardImage() {

		// No page reload happens here; the bindings are reinjected and wizInit runs again.
		loadScripts();
		
	}
	
	
	/**
	 * Accessor for associated file name.
	 * 
	 * @return
	 * 		The current file name
	 */
	private String getFileName() {
		return _editorInput.getFileName();
	}

	/**
	 * Update wizard image after some specified delay.
	 * 
	 * @param delay
	 * 			optional delay before update, default value is 0
	 */
	public void updateWizardImage(int delay) {

		// A positive delay defers the update through Display.timerExec in milliseconds, which SWT
		// only accepts on the UI thread. A zero or negative delay runs it at once on the calling
		// thread.
		if( delay > 0) {
			Display.getDefault().timerExec(delay, new Runnable() {

				@Override
				public void run() {
					internalUpdateWizardImage();
				}
			});
		} else {
			internalUpdateWizardImage();
		}
	}
	
	/**
	 * Update wizard image.
	 */
	public void updateWizardImage() {
		
		updateWizardImage(0);
		
	}
	
	/**
	 * Show {@link PropertiesControl}.
	 * 
	 * @param x
	 * @param y
	 */
	protected void showPropertiesShell(int x, int y) {
		

		// Only an existing, hidden control is moved and shown, so a visible control stays where it
		// is.
		if(_infoCtrl != null && !_infoCtrl.isVisible() ) {
			_infoCtrl.setLocation(new Point(x, y));
			_infoCtrl.setVisible(true);
			_infoCtrl.setFocus();
		}
		
		
		// The listener of an earlier call is replaced, so hidePropertiesShell removes the only one.
		if( _mouseListener != null)
			_browser.removeMouseListener(_mouseListener);
		// A mouse-down anywhere in the browser closes the popup through hidePropertiesShell.
		_mouseListener = new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Dispose popup
				hidePropertiesShell(e.x,e.y);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

					
		};
		
		_browser.addMouseListener(_mouseListener);
	}
	
	/**
	 * Hide {@link PropertiesControl}.
	 * 
	 * @param x
	 * @param y
	 */
	protected void hidePropertiesShell(int x, int y) {
		// Disposes the popup and its outside-click listener, then schedules a refresh after 10 ms
		// so edits made in the popup show up in the image.
		if( _infoCtrl != null ) {
			_infoCtrl.dispose();
			_infoCtrl=null;
		}
		
		if( _mouseListener != null) {
			_browser.removeMouseListener(_mouseListener);
			_mouseListener=null;
		}
		
		refreshConfiguration();
	}
	

	/**
	 * Refresh configuration
	 */
	public void refreshConfiguration() {
		
		// The 10 ms delay lets the current event finish before the scripts are reinjected.
		updateWizardImage(10);
		
	}
	
	/**
	 * Show or hide a {@link PropertiesControl}
	 * @param href
	 * 			javascript function 
	 * @param x
	 * 			x position relative to browser control
	 * @param y
	 * 			y position relative to browser control
	 */
	@Override
	public void buildPropertyHandler(String href, int x, int y) {

		
		// While a properties control exists, the call reuses it and ignores the new path, because
		// each buildPropertiesShell only creates one when the field is null.
		Component model = _editorInput.getModel();
		
		List<EStructuralFeature> properties = getPropertyFromPath(model, href);
		
		// The argument's static type is List, so the List overload is chosen; the ArrayList
		// overload, which creates a VirtualPropertiesControl, is only chosen for an
		// ArrayList-typed argument.
		buildPropertiesShell(model, properties, href);
		
			
		showPropertiesShell(x, y);
	}
	
	/**
	 * Create {@link PropertiesControl}
	 * @param model 
	 * @param property 
	 * @param href
	 * 			javascript function 
	 */
	private void buildPropertiesShell(Component model, EStructuralFeature property, String href) {
	
		// Creates the popup for a single feature when none exists; losing focus disposes it
		// through hidePropertiesShell.
		if( _infoCtrl == null ) {
		
			_infoCtrl = new PropertiesControl(_browser.getShell(), model, property, href, this);
		
			FocusListener focusListener = new FocusListener() {
	
				@Override
				public void focusLost(FocusEvent e) {
					
					hidePropertiesShell(-1, -1);
				}
	
				@Override
				public void focusGained(FocusEvent e) {
				}

			};
		
			_infoCtrl.addFocusListener(focusListener);
		}
	}
	
    /**
     * Create {@link PropertiesControl}
     * @param model 
     * @param property 
     * @param href
     * 			javascript function 
     */
    private void buildPropertiesShell(Component model, List<EStructuralFeature> property, String href) {
    
        // Same as the single-feature overload but passes the whole list to the control.
        if( _infoCtrl == null ) {
        
            _infoCtrl = new PropertiesControl(_browser.getShell(), model, property, href, this);
        
            FocusListener focusListener = new FocusListener() {
    
                @Override
                public void focusLost(FocusEvent e) {
                    
                    hidePropertiesShell(-1, -1);
                }
    
                @Override
                public void focusGained(FocusEvent e) {
                }

            };
        
            _infoCtrl.addFocusListener(focusListener);
        }
    }
    
	/**
     * Create {@link VirtualPropertiesControl}
     * @param model 
     * @param properties 
     * @param description 
     */
    private void buildPropertiesShell(Component model, ArrayList<EStructuralFeature> properties, String description) {

        // Creates a VirtualPropertiesControl, which takes a description instead of a path.
        if( _infoCtrl == null ) {
        
            _infoCtrl = new VirtualPropertiesControl(_browser.getShell(), model, properties, this, description);
        
            FocusListener focusListener = new FocusListener() {
    
                @Override
                public void focusLost(FocusEvent e) {
                    hidePropertiesShell(-1, -1);
                }
    
                @Override
                public void focusGained(FocusEvent e) {
                }

            };
        
            _infoCtrl.addFocusListener(focusListener);
        }
    }
    
	/**
	 * Refresh page.
	 */
	public void update() {
		// Goes through wizardInit, so the refresh runs asynchronously on the display thread.
		wizardInit();
	}

	public Object getData(String key) {
		return _data.get(key);
	}
	
	public void setData(String key, Object data) {
		this._data.put(key, data);
	}
	
	@Override
	public void dispose() {

	  // Teardown order matters. The job is nulled first so the adapter stops rescheduling. Scroll
	  // offsets are saved while the browser can still evaluate script, and the popups are closed
	  // before the adapter is removed and the server reference count drops.
	  if( !disposed) {
	    
		// Dispose thread
		if( _updateJob != null ) {
			_updateJob.cancel();
			_updateJob=null;
		}
		// Hide HTLM view
		if( _browser != null && ! _browser.isDisposed()) {

			// Reads the page offsets from the live browser; after dispose the store keeps them for
			// the next page.
			storeScrollbarPos();
			
			_browser.dispose();
			_browser=null;
		}
		// Hide tooltip
		if( _tooltipCtrl != null ) {
			_tooltipCtrl.dispose();
			_tooltipCtrl=null;
		}
		// Hide properties
		if( _infoCtrl != null ) {
			_infoCtrl.dispose();
			_infoCtrl=null;
		}
		
			
		final Component model = _editorInput.getModel();
		
		model.eAdapters().remove(_updateAdapter);
		
		super.dispose();
		
		// Decrements the shared count and unregisters this page's servlet alias.
		stopHttpServer();
		
		_store.removePropertyChangeListener(this);
		}
		// Set outside the guard, so a second call leaves it true and does nothing else.
		disposed = true;
	}
	
	
	@Override
	public Object wizardInit() {
	  
	  // Deferred, because the page's script that calls spc5WizardInit waits for its result and
	  // cannot run the script loadScripts evaluates in the same page meanwhile.
	  Display.getDefault().asyncExec(this::loadScripts);

      return true;
  }
	
	@Override
	public void addBrowserFunction(BrowserFunction f){
		// Keyed by the function's name; registering a second function with the same name replaces
		// the first.
		this._browserFunctions.put(f.getName(), f);
	}
	
	@Override
	public void setDirty(boolean dirty) {
	}
	/**
	 * The JFace preference event is only printed; model-related java.beans events use the overload
	 * below.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		System.out.println("proterty change: "+event.getProperty());
		
	}

    @Override
    public void propertyChange(java.beans.PropertyChangeEvent event) {
        // A java.beans change schedules the same 10 ms delayed refresh as closing the properties
        // popup.
        updateWizardImage(10);
    }
    
    public Browser getBrowser() {
    	
    	return _browser;
    }
    
    public IPreferenceStore getStore() {
    	
    	return _store;
    }
    
    private void storeScrollbarPos() {
        
        // Returns "0,0" when there is no window object, so the split below always sees two parts
        // in that case.
        String script = "let getOffset = function() {\n";
        script += "    if(window) {\n";
        script += "       let res = window.pageXOffset + \",\" +window.pageYOffset;\n";
        script += "       return res;\n";
        script += "    } else {\n";
        script += "       return \"0,0\";\n";
        script += "    }\n";
        script += "}\n";
        script += "return getOffset();";
        // The script returns "x,y", for example "0,120" or, under scaling, "0,120.5", which is
        // split and stored as integers.
        String res = (String) _browser.evaluate(script);
        
        Pattern pattern = Pattern.compile(",");
        String[] dim = pattern.split(res);
        
        // The stored values are truncated to integers and read back by the location listener once
        // the next page has loaded.
        _store.setValue("wizard.zoom.scrollbar.pos.h", (int) Double.parseDouble(dim[0])); //$NON-NLS-1$
        _store.setValue("wizard.zoom.scrollbar.pos.v", (int) Double.parseDouble(dim[1])); //$NON-NLS-1$

    }
    
    /**
     * The 10 ms timer lets the loaded page lay out before scrolling; the posH and posV values are
     * captured at call time.
     */
    private void setScrollbarPos(int posH, int posV) {
        Display.getDefault().timerExec(10, new Runnable() {

            @Override
            public void run() {
                String script = "window.scroll( "+posH+","+posV+");";
                _browser.evaluate(script);

            }
        });
    }
    
	/**
	 * Same path as update: an asynchronous wizardInit.
	 */
	@Override
	public void refresh() {
		update();
	}

	@Override
	public EObject buildPropertyFromPath(String path) throws WizardException {
		return null;
	}


	  /**
	   * Builds a resource set on this page's command stack, loads the input's URI with proxies,
	   * and checks it. Any failure is wrapped in a PartInitException carrying the original as its
	   * cause.
	   */
	  protected ResourceSet loadResource(IEditorInput editorInput) throws PartInitException
	  {
	    ResourceSet resourceSet = ResourceSetHelpers.createResourceSet(getCommandStack());
	    org.eclipse.emf.common.util.URI resourceURI = EditUIUtil.getURI(editorInput);

	    try
	    {
	      resourceSet = ResourceSetHelpers.loadResourceWithProxies(resourceURI, resourceSet, getResourceLoadOptions());
	      verifyEditorResource(resourceURI, resourceSet);

	      return resourceSet;
	    }
	    catch (Exception exception)
	    {
	      throw new PartInitException(exception.getLocalizedMessage(), exception);
	    }
	  }

	  /**
	   * Options used when loading the resource
	   */
	  protected Map<Object, Object> getResourceLoadOptions() {
	    Map<Object, Object> options = new HashMap<Object, Object>();
	    // Recording unknown features keeps content the model does not recognise in the extension
	    // map that verifyEditorResource checks; IDREF resolution is deferred until the document is
	    // read.
	    options.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
	    options.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
	    return options;
	  }

	  /**
	   * Options used when saving the resource
	   */
	  protected Map<Object, Object> getResourceSaveOptions()
	  {
	    Map<Object, Object> saveOptions = new HashMap<Object, Object>();
	    // Resources are written as UTF-8.
	    saveOptions.put(XMLResource.OPTION_ENCODING, "UTF-8"); 
	    return saveOptions;
	  }
	  
	  /**
	   * Verify than newly open editor has correct EMF resource
	   */
	  protected void verifyEditorResource(org.eclipse.emf.common.util.URI resourceURI, ResourceSet resourceSet) {
	    // The resource is loaded if needed. A non-empty extension map means unrecognised content
	    // was recorded during loading, and a warning is shown.
	    Resource resource = resourceSet.getResource(resourceURI, true);
	    
	    if (XMLResource.class.isInstance(resource) && !XMLResource.class.cast(resource).getEObjectToExtensionMap().isEmpty()) {
	      MessageDialog.openWarning(getSite().getShell(), "Problems while loading the model",
	          "The model loading was incomplete. A migration to the latest model version might be required.\nPlease visit our migration guide for more information.");
	    }
	  }

	  /**
	   * Returns EMF command stack used by reference properties control.
	   */
	  protected BasicCommandStack getCommandStack() {
	    return _commandStack;
	  }
	  
	  @Override
	  public boolean isDirty() {
	    return false;
	  }

	  /**
	   * Returns the input's hash code in decimal, such as "12345678". It is used both as the
	   * servlet alias and as the first path segment of the page URL.
	   */
	  private String getServerId() {
		  return String.valueOf(this._editorInput.hashCode());
	  }

	  /**
	   * On the first call, port 0 is bound on a throwaway Jetty server to let the OS pick a free
	   * port. That server is stopped and the named Equinox server is started on the same port.
	   * Every call then registers a static file servlet for this page and increments the shared
	   * count.
	   */
	  private int startHttpServer() throws Exception {


		  	if( port == 0 ) {
				Server server = new Server();
		        ServerConnector connector = new ServerConnector(server);
		        // Let the system pick a free port
		        connector.setPort(0);
		        
		        server.addConnector(connector);
		        
		        server.start();
		        port = connector.getLocalPort();
		        server.stop();


				Dictionary<String,Object> settings = new Hashtable<String,Object>();
				settings.put("http.port", port);
				settings.put("context.path", "/");
				settings.put("other.info", "Equinox HTTP Server");
				JettyConfigurator.startServer(HTTP_SERVER_NAME, settings);
		  	}
			System.out.println("Equinox HTTP server started at http://localhost:"+port);
			System.out.println("http://localhost:"+port+"/"+getServerId());

			BundleContext context = Activator.getContext();

			File f = new File(_editorInput.getFileName());
			httpService = context.getService(context.getServiceReference(HttpService.class));
			// Serves the directory that holds wizard.html: "/w/p/wizard.html" gives "/w/p/" as the
			// base, under the alias "/" plus the server id.
			StaticFileServlet staticFileServer = new StaticFileServlet(f.getAbsolutePath().replace("wizard.html", ""), getServerId());
			httpService.registerServlet("/"+getServerId(), staticFileServer, null, null);

			nbServers++;
			return port;
	  }

	  /**
	   * Stops the shared server only when the last page leaves and resets the port, so the next
	   * page repeats the free-port lookup. This page's alias is unregistered whenever an
	   * HttpService reference is still available.
	   */
	  private void stopHttpServer() {
		  nbServers--;
		  if( nbServers < 1) {
			  try {
				  JettyConfigurator.stopServer(HTTP_SERVER_NAME);
				  nbServers=0;
				  port=0;
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
		BundleContext context = Activator.getContext();
		ServiceReference<HttpService> sr = context.getServiceReference(HttpService.class);
		if( sr != null ) {
			httpService = context.getService(sr);
			httpService.unregister("/"+getServerId());
		}
	  }

	private void copyFile(String fileUri, String destUri) {
			try {

                URI uri = new URI(fileUri);
				Path sourcePath = Paths.get(uri);

                URI destinationUri = new URI(destUri);
                Path destinationPath = Paths.get(destinationUri);

				Files.copy(sourcePath, destinationPath);
				System.out.println("File copied successfully! from "+fileUri+" to "+destUri);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
	}

	/**
	 * Goes through refreshConfiguration, so the image is updated after a 10 ms delay.
	 */
	@Override
	public void refreshImage() {
		refreshConfiguration();
	}
}
