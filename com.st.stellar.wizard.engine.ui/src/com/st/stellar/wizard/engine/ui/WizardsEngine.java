/*
 * Turns one contributed wizard extension into an external wizard that opens the wizard engine
 * editor. setInitialization takes the extension id, looks the extension up through the Activator's
 * registry and copies its name, description, images, template and contributing bundle into fields.
 * The init overload with a root component must then build the editor input, because start only
 * schedules a UI job that opens an editor on that input. The remaining lifecycle methods return
 * fixed values.
 */
package com.st.stellar.wizard.engine.ui;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.IWizardsEngineEditor;
import com.st.stellar.wizard.engine.WizardState;
import com.st.stellar.wizard.engine.ui.editors.WizardEngineEditorInput;
import com.st.stellar.wizard.engine.ui.handlers.WizardsEngineExtensionParser;

import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;

public class WizardsEngine extends AbstractExternalWizard implements IActivityWizardResources {


    private String _name;

    private String _description;

    private Image _image;
    private Image _activityWizardImage;

    private Image _disabledImage;

    private boolean _useFreemarker;

    private URL _template;

    private WizardEngineEditorInput _editorInput;
	private Bundle _bundle;

    /**
     * The id goes to the superclass first, then drives the extension lookup in init(String).
     */
    public void setInitialization(String id) {
        // The data value field hold the id of the contributed wizard
        super.setInitialization(id);
        // Load the wizard's description, images, template and bundle from its extension
        init(id);
    }

    private void init(String wizardId) {
    	IExtension extension= Activator.getDefault().getWizardExtension(wizardId);
    	// The registry holds only valid extensions and stays empty when the wizard command
    	// category is undefined, so an unknown id lands here and leaves every loaded field null.
    	if(extension==null){
    		String errorMsg=NLS.bind("Wrong identifier ''{0}'' for wizard.engine Extension\\!", wizardId);
        	logger.error(errorMsg);
        	return;
    	}

    	_name = WizardsEngineExtensionParser.getName(extension);
    	_description = WizardsEngineExtensionParser.getDescription(extension);
        // Assert.isNotNull throws an AssertionFailedException, so a missing description, image,
        // disabled image or template stops initialization at that point.
        Assert.isNotNull(_description);

        _image = WizardsEngineExtensionParser.getImage(extension);
        Assert.isNotNull(_image);

        _disabledImage = WizardsEngineExtensionParser.getDisabledImage(extension);
        Assert.isNotNull(_disabledImage);

        _template = WizardsEngineExtensionParser.getTemplate(extension);
        Assert.isNotNull(_template);
        
        // The contributor name serves as the bundle symbolic name; Platform.getBundle yields null
        // if no installed bundle has that name.
        String callingBundleID=extension.getContributor().getName();
        _bundle = Platform.getBundle(callingBundleID);
    }

    public Bundle getBundle() {
    	return _bundle;
    }
    
    public URL getTemplate() {
        return _template;
    }

    public Image getImage() {
        return _image;
    }
    
	@Override
	public Image getActivityWizardImage() {
		return _activityWizardImage;
	}

    /**
     * Each call wraps the current image in a new descriptor rather than caching one.
     */
    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.createFromImage(_image);
    }


    public Image getDisableImage() {
        return _disabledImage;
    }


    public ImageDescriptor getDisableImageDescriptor() {
        return ImageDescriptor.createFromImage(_disabledImage);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    /**
     * Must be called before start, which relies on _editorInput. The title replaces the name read
     * from the extension, so later messages such as the job label show the title.
     */
    public boolean init(Component root, IEditorPart baseEditor,
            ResourceSet resourceSet, String title) {
        this.root = root;
        this.baseEditor = baseEditor;

        // Create the editor input for the root component
        _editorInput = new WizardEngineEditorInput(root,title);
        
        _editorInput.setWizard(this);

        // Set the Wizard Name
        _name = title;
        return true;
    }

    public boolean sync() {
    	return true;
    }

    public void cleanUp() {

    }

    public boolean start(EObject rootObject) {
    	// Opening the editor needs the UI thread, so the work runs in a UIJob; start returns true
    	// as soon as the job is scheduled, whatever the job later reports.
    	final String fmsg=NLS.bind("Opening Wizard Engine for {0} ...", _name);
    		UIJob job = new UIJob(fmsg) {
                
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    try {
                    		
                    		IWorkbenchWindow window = PlatformUI.getWorkbench()
                                    .getActiveWorkbenchWindow();
                            IWorkbenchPage page = window.getActivePage();
                			IEditorPart editorPart = 
                				IDE.openEditor(page, _editorInput, "com.st.stellar.wizard.engine.editors.WizardsEngineEditor", true);

                			// The opened part is recorded before the input check, so it is kept
                			// even when the job cancels below.
                			setEditor(editorPart);
                			if (editorPart instanceof IWizardsEngineEditor) {
                				// A wizards engine editor whose input is not a
                				// WizardEngineEditorInput ends the transaction, and the job
                				// reports cancel.
                				if (!(editorPart.getEditorInput() instanceof WizardEngineEditorInput)) {
                					stopTransaction(); 
                					return Status.CANCEL_STATUS;
                				}
                			}
                    } catch (PartInitException e) {
                        logger.error(e);
                        // A failed open sets the wizard back to idle and runs the composite stop
                        // handling before the job reports cancel.
                        setWizardStatus(WizardState.STATUS_IDLE);
                        handleCompositeStop();
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }
            };

            job.schedule();

    	return true;
    }	
    
    public boolean stop() {
        return true;
    }
    
    public boolean shouldRefresh() {
        return false;
    }

    public boolean useFreemarker() {
        return _useFreemarker;
    }

    public void setUseFreemarker(boolean useFreemarker) {
        this._useFreemarker = useFreemarker;
    }
}
