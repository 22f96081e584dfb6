package de.vw.exam.client.execution.testdebugger;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Plugin class
 *
 */
public class TestdebuggerPlugin extends AbstractBasicUIPlugin {

	/**
	 * Set by the constructor when the plugin is instantiated, so getDefault returns null before
	 * that.
	 */
	private static TestdebuggerPlugin plugin;

	/**
	 * Construct a plugin
	 */
	public TestdebuggerPlugin() {
		plugin = this;
	}

	/**
	 * Get this plugin
	 * @return Plugin
	 */
	public static TestdebuggerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get image descriptor from path
	 * @param path Path
	 * @return Image descriptor
	 */
    public static ImageDescriptor getImageDescriptor(final String path) {
    	// Paths are always looked up under this fixed plugin id, never under the caller's.
    	return ImageHelper.getImageDescriptor(new ExamImageDescriptor("de.vw.exam.client.execution.testdebugger", path));
    }
}
