// Stand-in for the model's name transfer object: a mutable display text shared by all holders.
package de.vw.exam.shared.ws1.base;

public class NameTO {
	private String displayText;

	public NameTO(String displayText) {
		this.displayText = displayText;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
}
