// Stand-in for the client's server access: one in-memory server, usable once it holds a model.
package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;

public enum ExamServerRepo {
	INSTANCE;

	private final ExamServer server = new ExamServer();

	/** The store itself, also while empty (to fill it). */
	public ExamServer store() {
		return server;
	}

	/** The server, or null while it holds no element. */
	public ExamServer getSafe() {
		return server.isEmpty() ? null : server;
	}

	public ExamServer srv() throws ExamException {
		ExamServer s = getSafe();
		if (s == null) {
			throw new ExamException("Not connected to a model server");
		}
		return s;
	}
}
