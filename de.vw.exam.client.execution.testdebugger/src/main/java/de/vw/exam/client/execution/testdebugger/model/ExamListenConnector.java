package de.vw.exam.client.execution.testdebugger.model;

import java.io.IOException;
import java.net.ServerSocket;

import org.python.pydev.debug.model.remote.ListenConnector;

/**
 * Device to listen for incoming connections of the pRunner process.
 * The Connector listens on the given port.
 */
public class ExamListenConnector extends ListenConnector {

	/**
	 * Creates a new instance of the connector.
	 * 
	 * @param port The port to use
	 * @param timeout the connection time out
	 * @throws IOException thrown when the port is not free
	 */
	public ExamListenConnector(int port, int timeout) throws IOException {
		super(timeout);
		// The superclass opens its own server socket; it is closed and replaced by one bound to
		// the requested port. A port in use throws BindException.
		serverSocket.close();
		serverSocket = new ServerSocket(port);
	}

	/**
	 * @return The exception which was encountered during the connection. <code>null</code> if no exception was encountered.
	 */
	public Exception getConnectorException() {
		return e;
	}
}
