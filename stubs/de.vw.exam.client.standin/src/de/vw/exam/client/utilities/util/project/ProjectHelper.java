// Stand-in for the client's project lookup.
package de.vw.exam.client.utilities.util.project;

import de.vw.exam.client.utilities.util.util.Util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public final class ProjectHelper {
	private ProjectHelper() {
	}

	/** The existing workspace project of that name, else null. */
	public static IProject getProjectNamed(String name) {
		if (Util.isEmpty(name)) {
			return null;
		}
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return p.exists() ? p : null;
	}
}
