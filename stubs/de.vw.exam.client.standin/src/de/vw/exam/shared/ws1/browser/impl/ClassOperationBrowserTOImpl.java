// Stand-in for the model browser's transfer object of an operation of a class.
package de.vw.exam.shared.ws1.browser.impl;

import de.vw.exam.shared.ws1.base.ClassOperationTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;

public class ClassOperationBrowserTOImpl extends BrowserElementTO implements ClassOperationTO {
	private ImplementationType implementationType;

	public ClassOperationBrowserTOImpl(String id, String uuid, String name) {
		super(id, uuid, name);
	}

	@Override
	public ImplementationType getImplementationType() {
		return implementationType;
	}

	public void setImplementationType(ImplementationType implementationType) {
		this.implementationType = implementationType;
	}
}
