/*
 * Wraps an EMF Component model and a title as an Eclipse editor input, so that a workbench editor
 * can be opened on the model. getName returns the title given to the constructor. Adapting to
 * IFile turns the model's resource URI into a workspace file. getProjectNameFromURI finds the
 * project in either a platform-resource URI or a file-system URI. The input always reports that it
 * exists and offers no persistable element. generate runs the EMF code generator on the model,
 * using the resource's file extension as the project type.
 */
package com.st.stellar.wizard.engine.ui.editors;

import com.st.stellar.component.Component;
import com.st.stellar.wizard.engine.ui.AbstractExternalWizard;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.codegen.ecore.generator.Generator;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class WizardEngineEditorInput implements IEditorInput {

	private Component _model;
	String _name = "";
    private Image _image;
    private String _fileName = null;
    private AbstractExternalWizard _wizard;
    private String _title;

    
	public WizardEngineEditorInput(Component model, String title){
		this._model = model;
		this._title = title;
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		// Only IFile adaptation is supported, and every other adapter type yields null. IFile
		// itself yields null when the model is not contained in a resource.
		if (adapter
				.equals(IFile.class)) {
			return getModelFile(_model);
		}
		return null;
	}

	static String getProjectName(Component component) {
		URI uri = component.eResource().getURI();
		return getProjectNameFromURI(uri);
	}

	static IProject getProject(Component component) {
		String projectName = getProjectName(component);

		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
				.getRoot();
		return workspaceRoot.getProject(projectName);

	}

	/**
	 * Derives the project name either from a platform resource URI or from
	 * the segment following the workspace root location.
	 */
	static String getProjectNameFromURI(URI modelUri) {
		// The root location is parsed only to read its last segment, which the file-system branch
		// needs. For example, "platform:/resource/MyProj/dir/a.ext" loses its prefix to become
		// "MyProj/dir/a.ext", and the text before its first slash, "MyProj", is returned. For a
		// root at file:/home/u/ws and a model at file:/home/u/ws/MyProj/m.ext, the segments are
		// home, u, ws, MyProj, m.ext. The last "ws" is at index 2, so index 3, "MyProj", is
		// returned.
		URI workspaceRootLocationUri = URI.createURI(ResourcesPlugin
				.getWorkspace().getRoot().getLocationURI().toString());
		String lastSegOfRootUri = workspaceRootLocationUri.lastSegment();
		String modelUriStr = modelUri.toString();
		if (modelUriStr.startsWith("platform:/resource/")) {
			String s = modelUriStr.replace("platform:/resource/", "");
			int lastSlash = s.indexOf("/");
			return s.substring(0, lastSlash);
		} else {
			List<String> segments = modelUri.segmentsList();
			// lastIndexOf picks the deepest segment equal to the root folder's name, so a
			// same-named folder higher up the path does not shift the result.
			int lastIndex = segments.lastIndexOf(lastSegOfRootUri);
			// now take the next one
			return segments.get(lastIndex + 1);
		}
	}

	static IFile getModelFile(Component component) {
		// Both the project and the path come from the resource URI, so a model without a resource
		// gives null.
		if (component.eResource() != null) {
			IProject project = getProject(component);
			URI modelUri = component.eResource().getURI();
			String uriString = modelUri.toString();
			// The path starts at the first occurrence of the project name in the URI string. So
			// platform:/resource/MyProj/dir/a.ext becomes MyProj/dir/a.ext, which getFile treats
			// as workspace-relative with the project as its first segment.
			int pos = uriString.indexOf(project.getName());
			String localPath = uriString.substring(pos);
			Path p = new Path(localPath);
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			return workspaceRoot.getFile(p);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	@Override
	public boolean exists() {
		// Returns true unconditionally, whether or not the model file is still present.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	@Override
	public String getName() {
		return _title;
	}
	
	public void setName(String name) {
		_name=name;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	@Override
	public IPersistableElement getPersistable() {
		// A null persistable means the workbench does not save this input, so editors on it are
		// not reopened at startup.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	@Override
	public String getToolTipText() {
		return "";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public Component getModel() {
		return _model;
	}

	public Image getImage() {
		return _image;
	}
	
	public void setImage(Image image) {
		_image=image;
	}
	
    /**
     * Returns the file name.
     *
     * @return file name
     */
    public String getFileName() {
        return _fileName;
    }

	public void generate() {
		// The model must be in a resource, because the project type is read from the resource URI.
		// Progress messages from the generator are printed to standard output.
		Generator generator = new Generator();
		generator.setInput(_model);
		
		// the file extension of the model resource is used as project type
		String projectType = _model.eResource().getURI().fileExtension();
		  
		generator.generate(_model, projectType,
	      new BasicMonitor.Printing(System.out));
	}

	public AbstractExternalWizard getWizard() {		
		return _wizard;
	}
	
    public void setWizard(AbstractExternalWizard wizard) {		
    	_wizard=wizard;
    }

	public void setFileName(String fileName) {
		_fileName=fileName;
	}

}
