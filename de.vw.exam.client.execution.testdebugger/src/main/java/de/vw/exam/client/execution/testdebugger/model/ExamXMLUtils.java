/*
 * Parses the XML text that pydevd sends for thread lists and suspend events, using a fresh DOM
 * parser on each call and decoding every attribute value from URL encoding. threadsFromXML creates
 * new SteppingExamThread objects, while xmlToStack looks up a thread the target already knows by
 * its id and binds the new ExamStackFrames to it. Parse failures become CoreExceptions that carry
 * the raw payload.
 */
package de.vw.exam.client.execution.testdebugger.model;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyThread;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML payloads of pydevd's thread messages into the test debugger's threads and frames.
 */
public final class ExamXMLUtils {

	private ExamXMLUtils() {
	}

	/**
	 * getElementsByTagName searches the whole document, so the tag is found at any depth and
	 * returned in document order.
	 */
	private static NodeList elements(String payload, String tag) throws CoreException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(payload))).getElementsByTagName(tag);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "de.vw.exam.client.execution.testdebugger", //$NON-NLS-1$
					"Unreadable debugger message: " + payload, e)); //$NON-NLS-1$
		}
	}

	/** Attribute values that pydevd quotes are URL-encoded. */
	private static String attribute(Element element, String name) {
		// Example: name="Main%20Thread" gives "Main Thread". URLDecoder also turns '+' into a
		// space, and a missing attribute gives an empty string from getAttribute, which stays
		// empty.
		return URLDecoder.decode(element.getAttribute(name), StandardCharsets.UTF_8);
	}

	/**
	 * @param target the debug target
	 * @param payload pydevd's thread list, e.g. {@code <xml><thread name="MainThread" id="pid_1_id_2"/></xml>}
	 * @return a stepping thread for each {@code <thread>}
	 * @throws CoreException if the payload is no valid XML
	 */
	public static PyThread[] threadsFromXML(AbstractDebugTarget target, String payload) throws CoreException {
		NodeList list = elements(payload, "thread"); //$NON-NLS-1$
		PyThread[] threads = new PyThread[list.getLength()];
		for (int i = 0; i < threads.length; i++) {
			Element thread = (Element) list.item(i);
			// Creates new thread objects on every call; threads the target already holds are not
			// reused.
			threads[i] = new SteppingExamThread(target, attribute(thread, "name"), attribute(thread, "id")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return threads;
	}

	/**
	 * @param target the debug target that knows the thread
	 * @param payload pydevd's suspend message: a {@code <thread>} with id and stop_reason holding
	 *            {@code <frame>}s with id, name, file and line, the top frame first
	 * @return the thread (null if the target does not know it), the stop reason (null if none) and
	 *         the frames as {@link ExamStackFrame}s
	 * @throws CoreException if the payload is no valid XML
	 */
	public static Object[] xmlToStack(AbstractDebugTarget target, String payload) throws CoreException {
		// Only the first thread element is read; any later ones are ignored.
		Element threadElement = (Element) elements(payload, "thread").item(0); //$NON-NLS-1$
		if (threadElement == null) {
			throw new CoreException(new Status(IStatus.ERROR, "de.vw.exam.client.execution.testdebugger", //$NON-NLS-1$
					"No thread in debugger message: " + payload)); //$NON-NLS-1$
		}
		String id = attribute(threadElement, "id"); //$NON-NLS-1$
		PyThread thread = null;
		IThread[] threads = target.getThreads();
		// A null array from the target counts as no threads. If no id matches, thread stays null
		// and the frames are built with a null thread; with duplicate ids the last match wins.
		for (IThread t : threads == null ? new IThread[0] : threads) {
			if (((PyThread) t).getId().equals(id)) {
				thread = (PyThread) t;
			}
		}
		// The hasAttribute test gives null, not an empty string, for a missing stop_reason.
		String reason = threadElement.hasAttribute("stop_reason") ? attribute(threadElement, "stop_reason") : null; //$NON-NLS-1$ //$NON-NLS-2$
		// Searches only inside this thread element, so the frames keep their payload order, top
		// frame first.
		NodeList frames = threadElement.getElementsByTagName("frame"); //$NON-NLS-1$
		IStackFrame[] stack = new IStackFrame[frames.getLength()];
		for (int i = 0; i < stack.length; i++) {
			Element frame = (Element) frames.item(i);
			// A missing or non-numeric line attribute makes Integer.parseInt throw
			// NumberFormatException, which leaves this method unwrapped.
			stack[i] = new ExamStackFrame(thread, attribute(frame, "id"), attribute(frame, "name"), //$NON-NLS-1$ //$NON-NLS-2$
					new Path(attribute(frame, "file")), Integer.parseInt(attribute(frame, "line")), target); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Callers take the parts by position: index 0 is a PyThread or null, 1 is a String or
		// null, and 2 is an IStackFrame array.
		return new Object[] { thread, reason, stack };
	}
}
