/*
 * Runs a launch in a fixed order: open the listening debugger, start the pRunner with port and
 * script appended to its configured command, wrap that process as a platform process and debug
 * target, wait for the pRunner to connect, and only then start the message exchange. The listener
 * has to be up before the process starts, because the pRunner is the side that connects. Any
 * failure is rethrown as a CoreException, after the started process, if there is one, has been
 * destroyed.
 */
package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;

/**
 * Starts a debug session: the debugger listens on the preference port, the pRunner runs the
 * generated script and connects to it, and the debug target takes over the connection.
 */
public class ExamLaunchDelegate implements ILaunchConfigurationDelegate {

	/** Attribute holding the path of the generated script. */
	public static final String ATTR_SCRIPT = "de.vw.exam.client.execution.testdebugger.script"; //$NON-NLS-1$

	/** Attribute holding the command line (a list) that starts the pRunner; port and script are appended. */
	public static final String ATTR_PRUNNER_COMMAND = "de.vw.exam.client.execution.testdebugger.prunnerCommand"; //$NON-NLS-1$

	/** How long the debugger waits for the pRunner to connect, in milliseconds. */
	private static final int CONNECT_TIMEOUT = 30000;

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// Replaces a null monitor so the debugger calls below never receive null.
		IProgressMonitor m = monitor == null ? new NullProgressMonitor() : monitor;
		String script = configuration.getAttribute(ATTR_SCRIPT, ""); //$NON-NLS-1$
		// Copied into an ArrayList so the port and script can be appended, whatever kind of list
		// the configuration returns; an unset attribute starts from an empty command.
		List<String> command = new ArrayList<>(configuration.getAttribute(ATTR_PRUNNER_COMMAND, Collections.emptyList()));
		Process process = null;
		try {
			int port = PreferenceAPI.getRemotePort();
			ExamRemoteDebugger debugger = new ExamRemoteDebugger(port, CONNECT_TIMEOUT);
			try {
				debugger.startConnect(m);
			} catch (IOException e) {
				// The port was taken and the preference has moved on; a new debugger takes the next port.
				port = PreferenceAPI.getRemotePort();
				// Only one retry is made: a second IOException reaches the outer catch and fails
				// the launch.
				debugger = new ExamRemoteDebugger(port, CONNECT_TIMEOUT);
				debugger.startConnect(m);
			}
			// Example: a configured command [a, b], port 5678 and script s.py give [a, b, 5678,
			// s.py].
			command.add(String.valueOf(port));
			command.add(script);
			// The working directory is the folder holding the script; a relative script path is
			// first resolved against the current directory.
			process = DebugPlugin.exec(command.toArray(new String[0]), new File(script).getAbsoluteFile().getParentFile());
			IProcess iprocess = DebugPlugin.newProcess(launch, process, "pRunner"); //$NON-NLS-1$
			ExamDebugTarget target = new ExamDebugTarget(launch, iprocess, new IPath[] { new Path(script) }, debugger);
			// A true result ends the launch here, without a transmission being started.
			if (debugger.waitForConnect(m, process, iprocess)) {
				target.terminate(); // cancelled
				return;
			}
			// Started only after the pRunner has connected, so no messages go out before there is
			// a peer.
			debugger.startTransmission();
		} catch (Exception e) {
			// process is still null when the failure came before exec, and then there is nothing
			// to destroy.
			if (process != null) {
				process.destroy();
			}
			throw new CoreException(new Status(IStatus.ERROR, "de.vw.exam.client.execution.testdebugger", //$NON-NLS-1$
					"Could not start the debug session: " + e.getMessage(), e)); //$NON-NLS-1$
		}
	}
}
