// Stand-in for the client's server exception.
package de.vw.exam.client.rpc.api.exception;

public class ExamException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExamException(String message) {
		super(message);
	}

	public ExamException(String message, Throwable cause) {
		super(message, cause);
	}
}
