/*
 * Stand-in for the EMF Forms editor helpers, which no package registry serves.
 */
package org.eclipse.emfforms.spi.editor.helpers;

import java.util.Map;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Creates and loads the resource sets of the generic editor.
 */
public final class ResourceSetHelpers {

	private ResourceSetHelpers() {
	}

	/**
	 * @return a resource set whose editing domain runs its commands on the given stack
	 */
	public static ResourceSet createResourceSet(CommandStack commandStack) {
		return new AdapterFactoryEditingDomain(
				new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), commandStack)
						.getResourceSet();
	}

	/**
	 * Loads the resource at uri into the resource set with the given load options; references to
	 * other resources stay proxies until they are used.
	 */
	public static ResourceSet loadResourceWithProxies(URI uri, ResourceSet resourceSet, Map<Object, Object> options) {
		resourceSet.getLoadOptions().putAll(options);
		resourceSet.getResource(uri, true);
		return resourceSet;
	}
}
