// Stand-in for the client's mapping of model elements to generated code: gen/<uuid>.py of the default project.
package de.vw.exam.client.common.ui.locator;

import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.shared.ws1.base.ModelElementTO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public final class SourceLocationMapping {
	private SourceLocationMapping() {
	}

	/** Absolute path of the module generated for the code element with this uuid. */
	public static String resolveFileFromUUID(String uuid) throws IOException {
		if (uuid == null) {
			throw new IOException("No code element given");
		}
		IPath loc = ProjectHelperExam.getDefaultEXAMProject().getFile("gen/" + uuid + ".py").getLocation();
		if (loc == null) {
			throw new IOException("No location for the module of " + uuid);
		}
		return loc.toOSString();
	}

	public static String resolveFileFromElement(ModelElementTO element) throws IOException {
		return resolveFileFromUUID(element == null ? null : element.getUuid());
	}

	/** The uuid of the operation whose Python body is in that function of the file, else null. */
	public static String getOperationUuid(String file, String frameName) {
		try {
			List<String> lines = lines(file);
			int b = bodyIndex(lines, frameName);
			return b < 0 ? null : lines.get(b).trim().substring("#@body".length()).trim();
		} catch (IOException e) {
			return null;
		}
	}

	static List<String> lines(String file) throws IOException {
		if (file == null) {
			throw new IOException("No file given");
		}
		return Files.readAllLines(Paths.get(file));
	}

	/** The function name of a frame name "function [file:line]". */
	static String function(String frameName) {
		return frameName.split(" ")[0];
	}

	/** 0-based index of the #@body line of that function (before any other def), -1 if none. */
	static int bodyIndex(List<String> lines, String frameName) {
		String def = "def " + function(frameName) + "(";
		int i = 0;
		while (i < lines.size() && !lines.get(i).trim().startsWith(def)) {
			i++;
		}
		for (i++; i < lines.size(); i++) {
			String t = lines.get(i).trim();
			if (t.startsWith("#@body")) {
				return i;
			}
			if (t.startsWith("def ")) {
				return -1;
			}
		}
		return -1;
	}

	/** 0-based index of the #@end line closing the body at index b, -1 if none. */
	static int endIndex(List<String> lines, int b) {
		for (int i = b + 1; i < lines.size(); i++) {
			if (lines.get(i).trim().startsWith("#@end")) {
				return i;
			}
		}
		return -1;
	}
}
