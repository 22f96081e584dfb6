// Stand-in for the client's editors that can highlight the current debug position.
package de.vw.exam.client.common.ui.editor;

import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;

public interface IDebugEditor {
	/** Highlights the item; null clears the highlight. */
	void setDebugMarker(AbstractItemWithLocalIdTO item);
}
