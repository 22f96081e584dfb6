package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;
import de.vw.exam.client.utilities.util.log.Log;

import java.io.IOException;
import java.net.BindException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IProcess;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.remote.AbstractRemoteDebugger;

/**
 * The debugger instance
 */
public class ExamRemoteDebugger extends AbstractRemoteDebugger {

	/** Connector responsible for receiving codes from the debugger */
	private ExamListenConnector connector;

	/** Thread for the connector to use */
	private Thread connectThread;

	/** The configured debug port. */
	private final int debugPort;

	/** The connection timeout in milliseconds */
	private final int connTimeout;

	/**
	 * @param debugPort The port to use for the debugger
	 * @param connTimeout the timeout to use on connecting the debugger
	 */
	public ExamRemoteDebugger(int debugPort, int connTimeout) {
		this.debugPort = debugPort;
		this.connTimeout = connTimeout;
	}

	public void startConnect(IProgressMonitor monitor) throws IOException {
		monitor.subTask("Connecting to pRunner...");
		// set up

		try {
			connector = new ExamListenConnector(debugPort, connTimeout);
			connectThread = new Thread(connector, "pydevd.connect");
			connectThread.start();
		} catch (BindException e) {
			// The port is in use, so increase the port by 1 for the next attempt
			Log.logger(this).error("Could not connect to debugger. Trying again...", e);
			// Only the preference moves on by one; debugPort is fixed at construction, so a retry
			// needs a new instance built from the updated preference.
			PreferenceAPI.setRemotePort(PreferenceAPI.getRemotePort() + 1);
			throw new IOException(e);
		}

	}

	public boolean waitForConnect(IProgressMonitor monitor, Process p, IProcess ip) throws Exception {
		// wait for connect
		while (connectThread.isAlive()) {
			if (monitor.isCanceled()) {
				connector.stopListening();
				p.destroy();
				return true;
			}
			// and wait & see if the process later dies...
			try {
				// exitValue throws IllegalThreadStateException while the process runs; once it
				// returns, listening stops, which ends the loop.
				p.exitValue();
				connector.stopListening(); // stop listening if process is finished.
			} catch (IllegalThreadStateException e) {
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// we don't have a socket, so, leave
		Exception connectorException = connector.getConnectorException();
		if (connectorException != null) {
			throw connectorException;
		}

		return false;
	}

	@Override
	public void disconnect() {
		dispose();
	}

	@Override
	public void dispose() {
		if (connector != null) {
			connector.stopListening();
			connector = null;
		}
	}

	public void startTransmission() throws IOException {
		// Requires a successful startConnect and no dispose, since the connector socket is used.
		// Per target: socket first, then initialize, which posts commands, then console input.
		for (AbstractDebugTarget target : targets) {
			if (target != null) {
				target.startTransmission(connector.getSocket());
				target.initialize();
				target.addConsoleInputListener();
			}
		}
	}
}
