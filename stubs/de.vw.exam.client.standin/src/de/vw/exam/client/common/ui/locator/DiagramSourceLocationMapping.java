// Stand-in for the client's mapping of diagram items to generated lines, tagged "#@<diagram uuid>:<local id>".
package de.vw.exam.client.common.ui.locator;

import de.vw.exam.shared.ws1.anyeditor.AbstractEditableWithCreateNextLocalIdTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiagramSourceLocationMapping {
	private static final Pattern TAG = Pattern.compile("#@([^\\s:]+):(\\S+)\\s*$");

	private DiagramSourceLocationMapping() {
	}

	/** 1-based line of the first line ending with the item's tag, -1 if none. */
	public static int resolveLineNumber(File f, String diagramUuid, String localId) throws IOException {
		List<String> lines = SourceLocationMapping.lines(f.getPath());
		String tag = "#@" + diagramUuid + ":" + localId;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).stripTrailing().endsWith(tag)) {
				return i + 1;
			}
		}
		return -1;
	}

	public static int resolveLineNumber(String codeElementUuid, String diagramUuid, String localId) throws IOException {
		return resolveLineNumber(new File(SourceLocationMapping.resolveFileFromUUID(codeElementUuid)), diagramUuid, localId);
	}

	public static int resolveLineNumber(AbstractItemWithLocalIdTO item) throws IOException {
		String d = diagramUuid(item);
		return resolveLineNumber(d, d, item.getLocalId());
	}

	public static String resolveFileFromExamLocation(AbstractItemWithLocalIdTO item) throws IOException {
		return SourceLocationMapping.resolveFileFromUUID(diagramUuid(item));
	}

	public static boolean isExamDiagramLocation(String file, int line) throws IOException {
		return tag(SourceLocationMapping.lines(file), line) != null;
	}

	/** The item whose tag ends that line, else null. */
	public static AbstractItemWithLocalIdTO getCurrentPosition(String file, String frameName, int line) throws IOException {
		Matcher m = tag(SourceLocationMapping.lines(file), line);
		if (m != null && ModelHelper.getElementByUUID(m.group(1)) instanceof AbstractEditableWithCreateNextLocalIdTO d) {
			for (AbstractItemWithLocalIdTO item : d.getItems()) {
				if (m.group(2).equals(item.getLocalId())) {
					return item;
				}
			}
		}
		return null;
	}

	private static Matcher tag(List<String> lines, int line) {
		if (line < 1 || line > lines.size()) {
			return null;
		}
		Matcher m = TAG.matcher(lines.get(line - 1));
		return m.find() ? m : null;
	}

	private static String diagramUuid(AbstractItemWithLocalIdTO item) throws IOException {
		if (item.getDiagram() == null) {
			throw new IOException("Item " + item.getLocalId() + " belongs to no diagram");
		}
		return item.getDiagram().getUuid();
	}
}
