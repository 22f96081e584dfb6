// Stand-in for the client's default workspace project.
package de.vw.exam.client.rpc.api.project;

import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class ProjectHelperExam {
	public static final String DEFAULT_PROJECT = "ExamProject";

	private ProjectHelperExam() {
	}

	/** The project "ExamProject", created and opened if needed. */
	public static IProject getDefaultEXAMProject() {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(DEFAULT_PROJECT);
		try {
			if (!p.exists()) {
				p.create(null);
			}
			if (!p.isOpen()) {
				p.open(null);
			}
		} catch (CoreException e) {
			Log.logger(ProjectHelperExam.class).error("Could not create project " + DEFAULT_PROJECT, e);
		}
		return p;
	}
}
