/* Stand-in for PyDev's breakpoint properties ruler action delegate; subclasses create the action. */
package org.python.pydev.debug.ui.actions;

import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;

public abstract class PythonBreakpointPropertiesRulerActionDelegate extends AbstractRulerActionDelegate {
}
