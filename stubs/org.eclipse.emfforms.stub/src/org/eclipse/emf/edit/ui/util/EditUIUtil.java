/*
 * Stand-in for EMF Edit UI, which no package registry serves.
 */
package org.eclipse.emf.edit.ui.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Editor input helpers.
 */
public final class EditUIUtil {

	private EditUIUtil() {
	}

	/**
	 * @return the EMF URI of a workspace file editor input, null for any other input
	 */
	public static URI getURI(IEditorInput editorInput) {
		if (editorInput instanceof IFileEditorInput) {
			return URI.createPlatformResourceURI(((IFileEditorInput) editorInput).getFile().getFullPath().toString(),
					true);
		}
		// Unlike EMF, URI editor inputs give null.
		return null;
	}
}
