/*
 * Wraps the plugin's preference store behind static getters and a setter. Every access goes
 * through store(), which registers the defaults first, so a key the user never set reads as its
 * default no matter which method is called first.
 */
package de.vw.exam.client.execution.testdebugger.preferences;

import de.vw.exam.client.execution.testdebugger.TestdebuggerPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Access to the test debugger's preferences, kept in the plugin's preference store.
 */
public final class PreferenceAPI {

	/** Port on which the debugger waits for the pRunner. */
	public static final String REMOTE_PORT = "remotePort"; //$NON-NLS-1$

	/** Whether stepping into an operation enters its Python body. */
	public static final String STEP_INTO_PYTHON = "stepIntoPython"; //$NON-NLS-1$

	/** Whether breakpoints open the diagram or Python body editor of their element. */
	public static final String STEP_INTO_GUI_ELEMENT = "stepIntoGUIElement"; //$NON-NLS-1$

	private PreferenceAPI() {
	}

	private static IPreferenceStore store() {
		IPreferenceStore store = TestdebuggerPlugin.getDefault().getPreferenceStore();
		// Defaults are port 5678 with both step options on. setDefault changes only the default
		// layer, so values the user has stored still win, and repeating it on every access changes
		// nothing for them.
		store.setDefault(REMOTE_PORT, 5678);
		store.setDefault(STEP_INTO_PYTHON, true);
		store.setDefault(STEP_INTO_GUI_ELEMENT, true);
		return store;
	}

	/**
	 * @return the port on which the debugger waits for the pRunner
	 */
	public static int getRemotePort() {
		return store().getInt(REMOTE_PORT);
	}

	/**
	 * @param port the port on which the debugger waits for the pRunner
	 */
	public static void setRemotePort(int port) {
		store().setValue(REMOTE_PORT, port);
	}

	/**
	 * @return whether stepping into an operation enters its Python body
	 */
	public static boolean canStepIntoPython() {
		return store().getBoolean(STEP_INTO_PYTHON);
	}

	/**
	 * @return whether breakpoints open the editor of their diagram or Python body element
	 */
	public static boolean canStepIntoGUIElement() {
		return store().getBoolean(STEP_INTO_GUI_ELEMENT);
	}
}
