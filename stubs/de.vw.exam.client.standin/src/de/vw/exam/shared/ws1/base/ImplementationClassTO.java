// Stand-in for the model's transfer object of a class implementing an interface.
package de.vw.exam.shared.ws1.base;

public class ImplementationClassTO extends ClassTO {
	public ImplementationClassTO(String id, String uuid, String name) {
		super(id, uuid, name);
	}
}
