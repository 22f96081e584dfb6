// Stand-in for the system configuration's interface entry: the interface id and its implementation.
package de.vw.exam.shared.ws1.sysconfig;

public class SCInterfaceTO {
	private final String id;
	private SCImplementationClassTO implementation;
	private SCImplementationClassTO inheritedImplementation;

	public SCInterfaceTO(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public SCImplementationClassTO getImplementation() {
		return implementation;
	}

	public void setImplementation(SCImplementationClassTO implementation) {
		this.implementation = implementation;
	}

	public SCImplementationClassTO getInheritedImplementation() {
		return inheritedImplementation;
	}

	public void setInheritedImplementation(SCImplementationClassTO inheritedImplementation) {
		this.inheritedImplementation = inheritedImplementation;
	}
}
