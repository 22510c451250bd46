/*
 * Stands in for an external wizard by forwarding nearly every AbstractExternalWizard call to a
 * delegate wizard. The delegate must be set through setDelegate before any forwarded method runs.
 * retrieveDelegate supplies a candidate by loading a class from the bundle that contributed a
 * given extension, and it caches one instance per extension id in a map shared by all instances.
 * init is the only forwarded call that also keeps state here. The synchronized methods lock this
 * wrapper, not the delegate.
 */
package com.st.stellar.wizard.engine.ui.handlers;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.WizardState;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;
import com.st.stellar.wizard.engine.utils.ObjectCache;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class ExternalWizardDelegate extends AbstractExternalWizard {

	/**
	 * Target of every forwarded call; it stays null until setDelegate is called.
	 */
	private AbstractExternalWizard delegate;
	/**
	 * Fully qualified name of the class that retrieveDelegate loads from the contributing bundle.
	 */
	private static final String DELEGATE_CLASS_NAME = "com.st.stellar.wizard.engine.ui.WizardsEngine";
	
	public ExternalWizardDelegate() {
	}
	
	public void setDelegate(AbstractExternalWizard delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public Image getImage() {
		return delegate.getImage();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return delegate.getImageDescriptor();
	}

	@Override
	public Image getDisableImage() {
		return delegate.getDisableImage();
	}

	@Override
	public ImageDescriptor getDisableImageDescriptor() {
		return delegate.getDisableImageDescriptor();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public boolean init(Component root, IEditorPart spc5Editor, ResourceSet resourceSet, String title) {
		// root and baseEditor are inherited fields, stored on the wrapper as well as passed to the
		// delegate. getRoot does not read them but asks the delegate.
		this.root = root;
		this.baseEditor = spc5Editor;
		return delegate.init(root, spc5Editor, resourceSet, title);
	}

	@Override
	public IEditorPart getEditor() {
		return delegate.getEditor();
	}	
	
	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public EObject getRoot() {
		return delegate.getRoot();
	}

	@Override
	public synchronized WizardState getWizardStatus() {
		return delegate.getWizardStatus();
	}
	
	@Override
	public void setDirtyListener(Listener dirtyListener) {
		delegate.setDirtyListener(dirtyListener);
	}

	@Override
	public void setEditor(IEditorPart editor) {
		delegate.setEditor(editor);
	}

	@Override
	public void setHandler(IExternalWizardCommandHandler handler) {
		delegate.setHandler(handler);
		
	}
	
	@Override
	public void setId(String id) {
		delegate.setId(id);
		
	}
	
	@Override
	public synchronized void setWizardStatus(WizardState status) {
		delegate.setWizardStatus(status);
	}

	/**
	 * Holding this wrapper's lock serialises the status, transaction and event calls made through
	 * the wrapper. Calls made directly on the delegate bypass this lock.
	 */
	@Override
	public synchronized void beginTransaction() {
		delegate.beginTransaction();
	}

	@Override
	public synchronized void endTransaction() {
		delegate.endTransaction();
	}

	@Override
	public void handleCompositeStop() {
		delegate.handleCompositeStop();
		
	}

	@Override
	public synchronized void sendEvent(WizardEvent event) {
		delegate.sendEvent(event);
	}

	@Override
	public void run() {
		delegate.run();
	}

	@Override
	public boolean start(EObject rootObject) {
		return delegate.start(rootObject);
	}

	@Override
	public boolean stop() {
		return delegate.stop();
	}

	@Override
	public boolean sync() {
		return delegate.sync();
	}

	@Override
	public void cleanUp() {
		delegate.cleanUp();
	}

	/**
	 * Cache of the created external wizards, keyed by extension id.
	 */
	protected static Map<String, AbstractExternalWizard> _externalWizards = new ObjectCache<>(20);

	/**
	 * Loads the delegate class from the bundle contributing the given
	 * extension and returns a cached or newly created instance of it.
	 * @param extensionId
	 * @return the delegate, or null if it could not be provided
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws BundleException
	 */
	public AbstractExternalWizard retrieveDelegate(final String extensionId) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException, BundleException {

		// Returns null without throwing in three cases: no extension has the id, the class does
		// not directly extend AbstractExternalWizard, or reflective construction fails. A missing
		// class surfaces as ClassNotFoundException from loadClass.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtension extension = registry.getExtension(extensionId);
		if (extension != null) {
			// The contributor name is used as the symbolic name of the bundle whose class loader
			// resolves the delegate class.
			Bundle bundle = Platform.getBundle(extension.getContributor().getName());
			Class<?> delegateClass = bundle.loadClass(getDelegateClassName());
			// Only a direct subclass passes. A class that extends a subclass of
			// AbstractExternalWizard is logged as an error and rejected.
			if (delegateClass.getSuperclass() == AbstractExternalWizard.class) {
				// The cache is keyed by extension id, so two extensions from the same bundle get
				// separate instances of the same class.
				AbstractExternalWizard delegateObject = _externalWizards.get(extensionId);
				if (delegateObject == null) {
					try {
						// Passing a null parameter-type array selects the no-argument constructor.
						// A class without one ends in the NoSuchMethodException branch.
						delegateObject = (AbstractExternalWizard) delegateClass.getDeclaredConstructor((Class<?>[]) null).newInstance();						
					} catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException
							| SecurityException e) {
						String message = NLS.bind("Can not call newInstance() on the Class for ''{0}''", new Object[] {
								delegateClass });
						logger.error(message);
						// Nothing is cached on failure, so the next call for this id tries
						// construction again.
						return null;
					}
					_externalWizards.put(extensionId, delegateObject);
				}
				// This runs for cached and new instances alike, so a reused delegate receives the
				// extension id each time it is handed out.
				delegateObject.setInitialization(extensionId);
				return delegateObject;
			} else {
				String message = NLS.bind(
						"Delegate class {0} not instance of com.st.stellar.extensions.AbstractExternalWizard class",
						new Object[] { delegateClass });
				logger.error(message);
			}
		}
		return null;
	}

	/**
	 * Subclasses may override this to load a different delegate class.
	 * @return the name of the delegate class
	 */
	protected String getDelegateClassName() {
		return DELEGATE_CLASS_NAME;
	}

	@Override
	public void syncTransaction() {
		delegate.syncTransaction();
		
	}

	@Override
	public void stopOK() {
		delegate.stopOK();
	}

	@Override
	public void stopKO() {
		delegate.stopKO();
	}

	@Override
	public void syncOK() {
		delegate.syncOK();
	}

	@Override
	public void syncKO() {
		delegate.syncKO();
	}

	@Override
	public void stopTransaction() {
		delegate.stopTransaction();
	}

	@Override
	public boolean shouldRefresh() {
		return delegate.shouldRefresh();
	}

	@Override
	public void bringToTop() {
		delegate.bringToTop();
	}

	@Override
	public Image getActivityWizardImage() {
		return delegate.getActivityWizardImage();
	}

}
