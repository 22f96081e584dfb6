// Stand-in for the client's mapping of Python bodies to generated lines: "#@body <uuid>" ... "#@end" inside the def.
package de.vw.exam.client.common.ui.locator;

import java.io.IOException;
import java.util.List;

public final class PythonBodySourceLocationMapping {
	private PythonBodySourceLocationMapping() {
	}

	/** 1-based line of the #@body line of that function, -1 if none. */
	public static int resolvePythonBodyStart(String file, String functionName) throws IOException {
		int b = SourceLocationMapping.bodyIndex(SourceLocationMapping.lines(file), functionName);
		return b < 0 ? -1 : b + 1;
	}

	/** 1-based line of the first body line of that operation, -1 if none. */
	public static int getPythonBodyStart(String operationUuid, String file) throws IOException {
		int i = SourceLocationMapping.lines(file).stream().map(String::trim).toList().indexOf("#@body " + operationUuid);
		return i < 0 ? -1 : i + 2;
	}

	/** 1-based line of the first body line that is neither blank nor a comment, -1 if none. */
	public static int resolvePythonBodyCodeStart(String file, String functionName) throws IOException {
		List<String> lines = SourceLocationMapping.lines(file);
		int b = SourceLocationMapping.bodyIndex(lines, functionName);
		for (int i = b + 1; b >= 0 && i < lines.size(); i++) {
			String t = lines.get(i).trim();
			if (t.startsWith("#@end")) {
				break;
			}
			if (!t.isEmpty() && !t.startsWith("#")) {
				return i + 1;
			}
		}
		return -1;
	}

	/** 1-based line of the last non-blank body line, -1 if none. */
	public static int resolvePythonBodyLastEntry(String file, String functionName) throws IOException {
		List<String> lines = SourceLocationMapping.lines(file);
		int b = SourceLocationMapping.bodyIndex(lines, functionName);
		for (int i = b < 0 ? -1 : SourceLocationMapping.endIndex(lines, b) - 1; i > b; i--) {
			if (!lines.get(i).isBlank()) {
				return i + 1;
			}
		}
		return -1;
	}
}
