// Stand-in for the client's logger: writes to the Eclipse log.
package de.vw.exam.client.utilities.util.log;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class Log {
	private final String name;

	private Log(String name) {
		this.name = name;
	}

	/** A logger named after the class, or the class of the instance, given. */
	public static Log logger(Object classOrInstance) {
		Class<?> c = classOrInstance instanceof Class<?> k ? k : classOrInstance.getClass();
		return new Log(c.getName());
	}

	public void error(String msg, Throwable t) {
		log(IStatus.ERROR, msg, t);
	}

	public void error(String msg, Throwable t, Object... args) {
		log(IStatus.ERROR, args.length == 0 ? msg : msg + " " + Arrays.toString(args), t);
	}

	public void error(String... msgs) {
		log(IStatus.ERROR, String.join(" ", msgs), null);
	}

	public void warn(String msg) {
		log(IStatus.WARNING, msg, null);
	}

	public void warn(String msg, Throwable t) {
		log(IStatus.WARNING, msg, t);
	}

	private void log(int severity, String msg, Throwable t) {
		Platform.getLog(Log.class).log(new Status(severity, "de.vw.exam.client.standin", name + ": " + msg, t));
	}
}
