/*
 * Supplies the tabs of the debugger's launch configuration dialog: a single common tab, the same
 * for every launch mode, because createTabs uses neither the dialog nor the mode.
 */
package de.vw.exam.client.execution.testdebugger.model;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Implementation of the additional debugger generated configuration dialog.
 */
public class ExamTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new CommonTab() };
		setTabs(tabs);
	}
}
