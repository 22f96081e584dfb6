/* Stand-in for PyDev's connector: waits, within the timeout, for the debugged process to connect. */
package org.python.pydev.debug.model.remote;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ListenConnector implements Runnable {

    protected ServerSocket serverSocket;

    /** The failure of the last attempt, null when none. */
    protected Exception e;

    private final int timeout;

    private Socket socket;

    public ListenConnector(int timeout) throws IOException {
        this.timeout = timeout;
        this.serverSocket = new ServerSocket(0);
    }

    @Override
    public void run() {
        try {
            serverSocket.setSoTimeout(timeout);
            socket = serverSocket.accept();
        } catch (IOException ex) {
            e = ex;
        } finally {
            stopListening();
        }
    }

    public void stopListening() {
        try {
            serverSocket.close();
        } catch (IOException ex) {
            // already closed
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
