// Stand-in for the model's base transfer object: id, uuid, name and parent of an element.
package de.vw.exam.shared.ws1.base;

public class ModelElementTO {
	protected String id;
	protected String uuid;
	protected NameTO name;
	protected ModelElementTO parent;

	public ModelElementTO(String id, String uuid, String name) {
		this.id = id;
		this.uuid = uuid;
		this.name = new NameTO(name);
	}

	public String getId() {
		return id;
	}

	public String getUuid() {
		return uuid;
	}

	public NameTO getName() {
		return name;
	}

	public ModelElementTO getParent() {
		return parent;
	}

	public void setParent(ModelElementTO parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + ", " + uuid + ", " + name.getDisplayText() + "]";
	}
}
