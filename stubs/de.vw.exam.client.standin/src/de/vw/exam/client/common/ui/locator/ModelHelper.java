// Stand-in for the client's model lookups, answered from the model server's store.
package de.vw.exam.client.common.ui.locator;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;

import java.util.ArrayList;
import java.util.List;

public final class ModelHelper {
	private ModelHelper() {
	}

	/** null when not found or no model is loaded */
	public static ModelElementTO getElementByUUID(String uuid) {
		ExamServer s = ExamServerRepo.INSTANCE.getSafe();
		return s == null ? null : s.getByUuid(uuid);
	}

	/** The parent of a model element, null if it has none (or it is not a browser element). */
	public static BrowserElementTO getParentOfElement(Object element) {
		return element instanceof ModelElementTO m && m.getParent() instanceof BrowserElementTO p ? p : null;
	}

	public static String getUUIDofElement(Object element) {
		return element instanceof ModelElementTO m ? m.getUuid() : null;
	}

	/** Stored browser elements whose parent is the given one; for OPERATION only operations. */
	public static List<BrowserElementTO> getChildrenOfElement(Object parent, ElementKind kind) {
		List<BrowserElementTO> result = new ArrayList<>();
		ExamServer s = ExamServerRepo.INSTANCE.getSafe();
		if (s == null || !(parent instanceof ModelElementTO p)) {
			return result;
		}
		for (ModelElementTO e : s.elements()) {
			if (e instanceof BrowserElementTO b && ExamServer.same(e.getParent(), p)
					&& (kind != ElementKind.OPERATION || e instanceof OperationTO)) {
				result.add(b);
			}
		}
		return result;
	}
}
