// Stand-in for the model's diagram transfer object: an ordered list of items, the first is the start.
package de.vw.exam.shared.ws1.anyeditor;

import de.vw.exam.shared.ws1.base.ModelElementTO;

import java.util.ArrayList;
import java.util.List;

public class AbstractEditableWithCreateNextLocalIdTO extends ModelElementTO {
	private final List<AbstractItemWithLocalIdTO> items = new ArrayList<>();

	public AbstractEditableWithCreateNextLocalIdTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}

	public <T extends AbstractItemWithLocalIdTO> T addItem(T item) {
		item.diagram = this;
		items.add(item);
		return item;
	}

	public List<AbstractItemWithLocalIdTO> getItems() {
		return items;
	}
}
