/* Stand-in for PyDev's enable/disable breakpoint ruler action delegate; subclasses create the action. */
package org.python.pydev.debug.ui.actions;

import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;

public abstract class EnableDisableBreakpointRulerActionDelegate extends AbstractRulerActionDelegate {
}
